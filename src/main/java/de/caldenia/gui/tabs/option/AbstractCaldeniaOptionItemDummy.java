package de.caldenia.gui.tabs.option;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.NetworkSetAwareCaldeniaOptionItem;
import de.caldenia.gui.tabs.option.xml.ConstantValueDeSerializer;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

/**
 * Placeholder option item that holds no value, is never active and always deserializes to a
 * constant null value.
 */
public abstract class AbstractCaldeniaOptionItemDummy extends NetworkSetAwareCaldeniaOptionItem<Void> {

  @Override
  public final Void getValue() {
    return null; // dummy holds no value
  }

  @Override
  public boolean hasValue(boolean defaults) {
    // This item never reports a value, whether or not defaults are requested.
    return false;
  }

  @Override
  public final boolean setValue(Void value) {
    return true; // dummy cannot fail when being set, since it doesn't do anything.
  }

  @Override
  public final CaldeniaOptionItemDeSerializer<Void> getDeSerializer() {
    // Deserializing always yields null, so any stored value is ignored.
    return new ConstantValueDeSerializer<Void>(null);
  }

  @Override
  public boolean isActive() {
    return false; // dummy option item should be deactivated all the time.
  }

  @Override
  protected void update(NetworkSet n) {
    // dummy doesn't need to do anything
  }

}
