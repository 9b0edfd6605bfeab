package de.caldenia.attributes.gui.edit;

import de.caldenia.gui.tabs.ValueChangeListener;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.CombinedOptionItem;

class EditModeOptionItem extends CombinedOptionItem<Boolean, Boolean, EditModeOptionItem.EditMode> {

  public EditModeOptionItem() {
    super(new BooleanOptionItem("allow editing"), new BooleanOptionItem("show set to default"), true);
    second.setEnabled(false);
    first.addValueChangeListener(new ValueChangeListener() {
      public void valueChanged(boolean maintainValue) {
        second.setEnabled(first.getValue());
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected EditMode createCombined(Boolean first, Boolean second) {
    // (false, any) gives NONE, (true, false) gives VALUES and (true, true) gives MISSING. NONE
    // maps back to (false, false), so the second choice is lost when editing is off.
    if (!first)
      return EditMode.NONE;
    if (!second)
      return EditMode.VALUES;
    return EditMode.MISSING;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Boolean getFirst(EditMode combined) {
    return combined.allowEditing();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Boolean getSecond(EditMode combined) {
    return combined.setDefault();
  }

  /**
   * NONE means read-only, VALUES means editing without the default button, and MISSING means
   * editing with the "set to default" button.
   */
  enum EditMode {
    NONE, VALUES, MISSING;

    boolean allowEditing() {
      return this != NONE;
    }

    boolean setDefault() {
      return this == MISSING;
    }
  }

}
