package de.caldenia.attributes;

import java.util.EventListener;

/**
 * Is notified when the label attribute of an attribute manager has changed.
 *
 */
public interface LabelAttributeChangeListener extends EventListener {

  /**
   * Called when the label attribute was changed.
   * @param event context information
   */
  public void onLabelAttributeChangeEvent(LabelAttributeChangeEvent<?> event);
}
