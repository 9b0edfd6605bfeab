/*
 * Supplies the shared plumbing for option items: listener registration and fan-out, enabling,
 * showing and hiding of the item's component and label, and reuse as a JTable cell editor.
 * Subclasses attach editingStoppedListener or valueChangedListener to their form elements, and
 * these notify the registered ValueChangeListeners with dirty set to false or true respectively.
 * The cell editor is built on first request and registers itself as one of those listeners. It
 * stops table editing on each non-dirty change.
 */
package de.caldenia.gui.tabs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

/**
 * Base class for {@link CaldeniaOptionItem}s. Implements common functionality including the use as cell editors and listeners.
 * 
 * 
 * @param <T>
 *          The type of values retrieved by {@link #getValue()}.
 */
public abstract class AbstractCaldeniaOptionItem<T> implements CaldeniaOptionItem<T> {

  /**
   * Listener to be attached to any form element that changes the parameter after an event is fired (e.g., {@link ActionListener}).
   */
  protected final EditingStoppedEventListener editingStoppedListener = new EditingStoppedEventListener();

  /**
   * Listener to be attached to any form element that changes the parameter as the result of an event (e.g., {@link DocumentListener} for a
   * {@link Document} used by a {@link JTextField} etc.).
   */
  protected final ValueChangedEventListener valueChangedListener = new ValueChangedEventListener();

  /**
   * Listener to be attached to any {@link OptionItems} that will be contained in a bigger option structure.
   */
  protected final ValueChangeListener valueChangedProxy = new ValueChangeListener() {
    // Forwards a nested item's notification unchanged, so this item's listeners see the same dirty
    // flag the child reported.
    public void valueChanged(boolean dirty) {
      fireListenersValueChanged(dirty);
    }
  };

  /**
   * Because addFirst is used on insertion, listeners are called newest first.
   */
  private final LinkedList<ValueChangeListener> listeners = new LinkedList<ValueChangeListener>();
  private JComponent label;
  private CaldeniaOptionItemCellEditor editor;
  private boolean enabled = true;

  public void addValueChangeListener(ValueChangeListener listener) {

    // The list allows duplicates, so adding the same listener twice means it is called twice per
    // event.
    listeners.addFirst(listener);
  }

  public void removeActionListener(ValueChangeListener listener) {

    // For a listener registered more than once, only its first occurrence is removed.
    listeners.remove(listener);
  }

  protected void fireListenersValueChanged(boolean dirty) {

    // Dirty true means the value is still being edited, as while typing. False means the change is
    // complete, which the cell editor below takes as the cue to stop editing.
    for (ValueChangeListener listener : listeners)
      listener.valueChanged(dirty);

  }

  public void setEnabled(boolean enabled) {

    JComponent comp = getComponent();
    setEnabled(comp, enabled);
    // Only direct children are toggled, not deeper descendants.
    Component[] components = comp.getComponents();
    for (Component c : components) {
      setEnabled(c, enabled);
    }
    if (label != null) {
      label.setEnabled(enabled);
    }
  }

  private void setEnabled(Component c, boolean enabled) {
    // The flag is overwritten on each call, so it holds the last value passed to setEnabled, which
    // isActive reads.
    this.enabled = enabled;
    // Panels keep their own enabled state; only non-panel components are switched.
    if (!(c instanceof JPanel)) {
      c.setEnabled(enabled);
    }
  }

  public void setVisible(boolean visible) {

    getComponent().setVisible(visible);
    if (label != null) {
      label.setVisible(visible);
    }
  }

  public boolean isActive() {

    // An item counts as active when its component is visible and the last setEnabled call passed
    // true; the label plays no part.
    return getComponent().isVisible() && enabled;
  }

  public JComponent getLabel() {

    return label;
  }

  public void setLabel(JComponent label) {

    this.label = label;
  }

  public boolean hasValue(boolean consistentOnly) {

    // The consistentOnly flag is not consulted; any non-null value counts.
    return getValue() != null;
  }

  public void setToolTip(String tooltip) {

    getComponent().setToolTipText(tooltip);
  }

  public TableCellEditor getCellEditor() {

    // The editor is created once and reused, so it registers itself as a listener only once.
    if (editor == null) {
      editor = new CaldeniaOptionItemCellEditor();
    }
    return editor;
  }

  private class CaldeniaOptionItemCellEditor extends AbstractCellEditor implements ValueChangeListener, TableCellEditor {

    public CaldeniaOptionItemCellEditor() {
      addValueChangeListener(this);
    }

    public T getCellEditorValue() {
      return getValue();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

      // The table's cell value goes through an unchecked cast to T and is pushed into the item
      // before the item's component is returned as the editor.
      setValue((T) value);
      return getComponent();
    }

    public void valueChanged(boolean dirty) {

      // Typing does not close the cell, while action, item, selection and similar events end the
      // edit.
      if (!dirty) {
        this.stopCellEditing();
      }
    }
  }

  /**
   * Events that complete a change (action, item, change, list selection, cell editing stopped or
   * canceled) are all reported as non-dirty.
   */
  public final class EditingStoppedEventListener implements ActionListener, ItemListener, CellEditorListener, ChangeListener, ListSelectionListener {

    protected EditingStoppedEventListener() {
    }

    public void editingStopped(ChangeEvent e) {
      fireListenersValueChanged(false);
    }

    public void editingCanceled(ChangeEvent e) {
      fireListenersValueChanged(false);
    }

    public void actionPerformed(ActionEvent e) {
      fireListenersValueChanged(false);
    }

    public void itemStateChanged(ItemEvent e) {
      fireListenersValueChanged(false);
    }

    public void stateChanged(ChangeEvent e) {
      fireListenersValueChanged(false);
    }

    public void valueChanged(ListSelectionEvent e) {
      fireListenersValueChanged(false);
    }

  }

  /**
   * Document inserts, removals and attribute changes, and actions, are reported as dirty, so
   * listeners hear of them without cell editing being stopped.
   */
  public final class ValueChangedEventListener implements ActionListener, DocumentListener {

    protected ValueChangedEventListener() {
    }

    public void actionPerformed(ActionEvent e) {
      fireListenersValueChanged(true);
    }

    public void insertUpdate(DocumentEvent e) {
      fireListenersValueChanged(true);
    }

    public void removeUpdate(DocumentEvent e) {
      fireListenersValueChanged(true);
    }

    public void changedUpdate(DocumentEvent e) {
      fireListenersValueChanged(true);
    }

  }

}
