package de.caldenia.gui.dialogs;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/**
 * Wrapper for {@link JComboBox} in order to use the combobox in CaldeniaChooserDialogs
 * 
 * @param <T> type of comboboxitems
 */
public class DialogCombo<T> extends DialogComponent<T> {

  private final JComboBox<T> box;

  /**
   * Creates a new caldenia combobox.
   * 
   * @param items list of items for the box
   */
  public DialogCombo(T[] items) {
    super();
    unused = false;
    box = new JComboBox<>(items);
    // Selection changes are forwarded only while the box is not in unused state.
    box.addActionListener(e -> {
      if (!isUnused()) {
        fireChangedEvent();
      }
    });
  }

  @Override
  public T get() {
    // With nothing selected the index is -1, and getItemAt returns null for it.
    return box.getItemAt(box.getSelectedIndex());
  }

  public Integer getSelection() {
    return box.getSelectedIndex();
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    // A null value clears the selection.
    if (defaultVal == null) {
      setSel(-1, isDefault);
    } else {
      if (isDefault) {
        this.defaultVal = (T) defaultVal;
      }
      box.setSelectedItem(defaultVal);
    }
  }

  public void setSel(Integer pos, boolean isDefault) {
    if (isDefault) {
      defaultVal = pos >= 0 ? box.getItemAt(pos) : null;
    }
    if (pos >= 0) {
      box.setSelectedIndex(pos);
    } else {
      box.setSelectedIndex(-1);
    }

  }

  @Override
  public boolean isUnused() {
    // Unused holds only while the flag is set and no item is selected. Picking any item ends it,
    // even though the flag stays set.
    return unused && getSelection() == -1;
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused) {
      setSel(-1, true);
    }
  }

  @Override
  public JComboBox<T> getComponent() {
    return box;
  }

  /**
   * Set the renderer for combobox elements
   * 
   * @see JComboBox#setRenderer(ListCellRenderer)
   */
  public void setRenderer(ListCellRenderer<? super T> renderer) {
    box.setRenderer(renderer);
  }

}
