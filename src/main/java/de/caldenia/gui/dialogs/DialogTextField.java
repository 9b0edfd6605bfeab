/*
 * Wraps a JTextField whose text is the value; any insert, remove or attribute change in its
 * document fires a change event unless the component is unused. set takes an Integer, a String or
 * null: null shows empty text on a gray background, while get still returns that empty text, not
 * null. setUnused(true) empties both text and default and disables the field.
 */
package de.caldenia.gui.dialogs;

import java.awt.Color;
import java.awt.event.KeyAdapter;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DialogTextField extends DialogComponent<String> {

  private final JTextField field;

  /**
   * Starts with empty text and no default value.
   */
  public DialogTextField() {
    this(null);
  }

  public DialogTextField(String defaultVal) {
    super();
    // Starts in use, so edits fire change events at once.
    unused = false;
    field = new JTextField(defaultVal);
    this.defaultVal = defaultVal;
    field.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void insertUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      private void changedInternal(DocumentEvent e) {
        // Also runs for text set through set or setUnused, not only for typing.
        if (!isUnused()) {
          fireChangedEvent();
        }
      }
    });
  }

  @Override
  public String get() {
    return field.getText();
  }

  @Override
  public void set(Object v, boolean setDefault) {
    String str = "";
    // Any other non-null type fails the String cast below.
    if (v instanceof Integer) {
      str = v.toString();
    } else {

      str = (v == null) ? "" : (String) v;
    };

    if (setDefault) {
      this.defaultVal = str;
    }
    if (v == null) {
      setBackground(Color.GRAY);
    } else {
      setBackground(Color.WHITE);
    }
    field.setText(str);
  }

  @Override
  public void setUnused(boolean unused) {
    this.unused = unused;
    if (unused) {
      field.setText("");
      // The default is cleared with the text, so both read as empty.
      defaultVal = "";
      field.setEnabled(false);
    } else {
      field.setEnabled(true);
    }
  }

  @Override
  public JComponent getComponent() {
    return field;
  }

  public void addKeyListener(KeyAdapter adapter) {
    field.addKeyListener(adapter);
  }

  public void setBackground(Color color) {
    field.setBackground(color);
  }

  public void repaint() {
    field.repaint();
  }
}
