package de.caldenia.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Wrapper for {@link JRadioButton}s in order to use the button in CaldeniaChooserDialogs.
 */
public class DialogRadioButton extends DialogComponent<Integer> {

  /**
   * The group keeps at most one button selected.
   */
  private ButtonGroup group = new ButtonGroup();
  private ArrayList<JRadioButton> components;
  /**
   * Index of the selected button, -1 when none is selected.
   */
  private Integer selected = -1;
  /**
   * Index for the next button; after each add it equals components.size().
   */
  private int count = 0;

  /**
   * Creates a new {@link DialogRadioButton}
   */
  public DialogRadioButton() {
    components = new ArrayList<>();
  }

  /**
   * Creates a new {@link DialogRadioButton} with specified texts and no additional action
   * listeners
   * <p>
   * To assign a listener, use {@link #add(String, ActionListener)} instead
   * </p>
   * 
   * @param texts titles for the single selections
   */
  public DialogRadioButton(String... texts) {
    components = new ArrayList<>(texts.length);
    for (int i = 0; i < texts.length; i++) {
      JRadioButton comp = new JRadioButton(texts[i]);
      group.add(comp);
      components.add(comp);
      // The action command carries the button's index as text, and buttonClicked parses it back.
      setListener(i);
      count++;
    }
  }

  /**
   * Adds an element with a specified text and action listener to the button.
   * <p>
   * For an element without action listener, <code>null</code> can be used as listener.
   * </p>
   * 
   * @param text title of the element
   * @param listener listener for the element
   */
  public void add(String text, ActionListener listener) {
    JRadioButton comp = new JRadioButton(text);
    group.add(comp);
    components.add(comp);
    if (null != listener) {
      comp.addActionListener(listener);
    }
    setListener(count);
    count++;
  }

  /**
   * Returns the index of the selected {@link JRadioButton}
   * 
   * @return the index of the selected {@link JRadioButton}, <code>-1</code> if the
   *         {@link DialogRadioButton} is unused
   */
  @Override
  public Integer get() {
    return selected;
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    if (isDefault) {
      this.defaultVal = (Integer) defaultVal;
    }
    // Null or -1 means no selection.
    if (defaultVal == null || defaultVal.equals(-1)) {
      setUnused(true);
    } else {
      // The index must name an existing button, or an IndexOutOfBoundsException is thrown.
      components.get(selected = (Integer) defaultVal).setSelected(true);
    }
  }

  /**
   * The argument is ignored; every call drops the selection to -1.
   */
  @Override
  public void setUnused(boolean unused) {
    if (selected >= 0) {
      group.clearSelection();
    }
    selected = -1;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  /**
   * Returns the respective {@link JRadioButton}
   * 
   * @param index index of the button
   * @return the {@link JRadioButton} associated with the specified index
   */
  public JComponent getComponent(int index) {
    return components.get(index);
  }

  private void buttonClicked(ActionEvent ae) {
    // The index comes from the action command set in setListener.
    selected = Integer.parseInt(ae.getActionCommand());
    // Against the base check, a click is reported unless the new index equals a non-null default
    // or both are null.
    if (!isUnused()) {
      fireChangedEvent();
    }
  }

  private void setListener(int i) {
    components.get(i).addActionListener(this::buttonClicked);
    components.get(i).setActionCommand(Integer.toString(i));
  }

}
