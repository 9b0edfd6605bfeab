package de.caldenia.gui.tabs;

import de.caldenia.collections.NetworkSet;
import de.caldenia.gui.tabs.option.xml.CaldeniaOptionItemDeSerializer;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

/**
 * Visual component of an option item for caldenia algorithm tabs.<br />
 * This interface is used to abstract from concrete item representations.
 * 
 */
public interface CaldeniaOptionItem<T> {

  /**
   * Convenience method to get the actual option item in form of a JComponent. <br />
   * Depending on the actual option implementation, this can be implemented as simple
   * component (e.g. JTextField, JCheckBox, JComboBox) or panel (e.g. for AttributeParameter, which
   * combines a JCheckBox with a JComboBox).
   * 
   * @return The JComponent that implements CaldeniaOptionItem
   * @note Even if the actual item is a JComboBox, the component has to be of type JComponent, to
   *       show up correctly.
   */
  public JComponent getComponent();

  /**
   * Convenience method to get the actual cell editor of the option item. <br />
   * The cell editor is needed if the option item is intended to be editable within a table based
   * option editor. In contrast to the {@link #getComponent() } method, this method should either
   * return <code>null</code> to indicate that this item is not editable via table, or a
   * {@link TableCellEditor} based on {@link #getComponent() } that supports showing a
   * {@link javax.swing.JComboBox} (useful for {@link EnumParameter}s) and respects
   * {@link #isEnabled()} as well as cell hierarchy<em>(see 
   * {@link javax.swing.tree.DefaultTreeCellEditor#shouldSelectCell(java.util.EventObject) 
   * DefaultTreeCellEditor#shouldSelectCell(java.util.EventObject) return statement} 
   * </em>).
   * 
   * @return A {@link TableCellEditor} for this item, or <code>null</code> if this item is not
   *         editable via table.
   */
  public TableCellEditor getCellEditor();

  /**
   * Convenience method to get the label component of the option item, if available. <br />
   * Not all implementations are supposed to have a label available. If they do, this method should
   * return the associated label of the option item only if the label is set through setLabel before.
   * 
   * @return The label component of the option item, or <code>null</code> if not available
   */
  public JComponent getLabel();

  /**
   * Sets the label component of the option item.<br />
   * 
   * @param label
   *            A JComponent representing the label for this option item.
   */
  public void setLabel(JComponent label);

  /**
   * Sets this option item (including a possible label) enabled or disabled. <br />
   * If implementations of this method want to manipulate other properties of their component
   * manually, please call this method within the super method.
   * 
   * @param enabled
   *            Whether this item should be set active or not.
   */
  public void setEnabled(boolean enabled);

  /**
   * Sets this option item (including a possible label) visible or invisible. <br />
   * If implementations of this method want to manipulate other properties of their component
   * manually, please call this method within the super method.
   * 
   * @param visible
   *            Whether this item should be set visible or not.
   */
  public void setVisible(boolean visible);

  /**
   * Convenience method to check whether this item is enabled or not. Since the item can be enabled
   * or disabled, this method is needed to check against the states.<br />
   * <em>Note:</em> CaldeniaOptionItems which are restricted to behave like JComponents (primarily needed for
   * TableCellEditor based implementations) should not override 
   * {@link java.awt.Component#isEnabled() Component.isEnabled()}, so their state can be compared here.
   * 
   * @return True if the item is active, otherwise false
   * 
   */
  public boolean isActive();

  /**
   * CaldeniaOptionItemContainer passes its hasActiveNetworkSet flag here, and only for items that
   * report isActive().
   */
  boolean hasValue(boolean recursively);

  T getValue();

  /**
   * Returns a boolean result rather than void.
   */
  boolean setValue(T value);

  /**
   * CaldeniaOptionItemContainer registers one listener here for every labelled or wide item.
   * Listeners receive a hasActiveNetworkSet flag.
   */
  void addValueChangeListener(ValueChangeListener listener);

  /**
   * Takes a ValueChangeListener despite its name, matching the type used by
   * addValueChangeListener.
   */
  void removeActionListener(ValueChangeListener listener);

  /**
   * CaldeniaOptionItemContainer forwards its own network set to every item, including null when it
   * is closed.
   */
  void setActiveNetworkSet(NetworkSet networkSet);

  @SuppressWarnings("unchecked")
  CaldeniaOptionItemDeSerializer<T> getDeSerializer();
  
  void setToolTip(String text);

}
