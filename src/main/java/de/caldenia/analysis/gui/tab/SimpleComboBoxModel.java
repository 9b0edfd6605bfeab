/*
 * Swing combo box model backed by the protected items list, which subclasses fill. setSelectedItem
 * accepts only members of that list and otherwise falls back to the first item, or to null when
 * the list is empty. forceSelectedItem skips that check. Each selection change fires
 * contentsChanged with indices -1, -1.
 */
package de.caldenia.analysis.gui.tab;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public abstract class SimpleComboBoxModel<T>
    extends
    AbstractListModel<T>
    implements
    ComboBoxModel<T> {
  protected final List<T> items = new ArrayList<T>();
  private T selectedItem;

  @Override
  public T getElementAt(int index) {
    return items.get(index);
  }

  @Override
  public int getSize() {
    return items.size();
  }

  @Override
  public T getSelectedItem() {
    return selectedItem;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object item) {
    if (item == null || !items.contains(item)) {
      if (!items.isEmpty()) {
        forceSelectedItem(items.get(0));
      } else {
        forceSelectedItem(null);
      }
      return;
    }
    forceSelectedItem((T) item);
  }

  protected void forceSelectedItem(T item) {
    selectedItem = item;
    fireContentsChanged();
  }

  protected void fireContentsChanged() {
    fireContentsChanged(this, -1, -1);
  }
}
