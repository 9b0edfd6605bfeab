package de.caldenia.gui.dialogs;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

/**
 * Wrapper for {@link JFormattedTextField} in order to use the field in CaldeniaChooserDialogs.
 * 
 * <p>
 * A formatted text field has a {@link NumberFormat} to which all inputs are forced to confirm.
 * </p>
 *
 */
public class DialogFormatText extends DialogComponent<String> {

  private final JFormattedTextField field;

  /**
   * Creates a new {@link #DialogFormatText(NumberFormat)}.
   * 
   * @param form number format for text field
   * 
   * @see JFormattedTextField#setFormatter(javax.swing.JFormattedTextField.AbstractFormatterFactory)
   */
  public DialogFormatText(NumberFormat form) {
    super();
    // Starts with the unused flag set. isUnused() still returns false while defaultVal is null and
    // the text is not.
    unused = true;
    this.field = new JFormattedTextField(form);
  }

  @Override
  public String get() {
    return field.getText();
  }

  @Override
  public void set(Object defaultVal, boolean isDefault) {
    String val;
    // Integers are shown as decimal strings. Any other non-String value throws ClassCastException.
    if (defaultVal instanceof Integer) {
      val = defaultVal.toString();
    } else {
      val = (String) defaultVal;
    }
    if (isDefault) {
      this.defaultVal = val;
    }
    field.setText(val);
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused) {
      // Text and default are both cleared, so isUnused() sees "" equal to "" and holds.
      field.setText("");
      defaultVal = "";
      // The field stays disabled while unused. setUnused(false) re-enables it but leaves the text
      // empty.
      field.setEnabled(false);
    } else {
      field.setEnabled(true);
    }
  }

  @Override
  public JComponent getComponent() {
    return field;
  }

  /**
   * Add a {@link KeyAdapter} to the text field
   * 
   * @param adapter the adapter to add
   * 
   * @see JFormattedTextField#addKeyListener(java.awt.event.KeyListener)
   */
  public void addKeyListener(KeyAdapter adapter) {
    field.addKeyListener(adapter);
  }

  /**
   * Set the background color of the text field
   * 
   * @param c new background color
   * @see JFormattedTextField#setBackground(Color)
   */
  public void setBackground(Color c) {
    field.setBackground(c);
  }

  /**
   * Repaints the underlying text field
   * 
   * @see JFormattedTextField#repaint()
   */
  public void repaint() {
    field.repaint();
  }


}
