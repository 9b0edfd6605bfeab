/*
 * Combines a text field and a "..." button into a DialogComponent whose value is the field's text,
 * a directory path. Any document change, typed or programmatic, fires a change event unless
 * isUnused holds. The button opens a FileChooser seeded with the current text and writes the
 * chosen directory back to the field, which triggers that same document listener. setUnused does
 * nothing here, so the unused flag keeps the value it already had.
 */
package de.caldenia.gui.dialogs;

import de.caldenia.gui.util.filechooser.FileChooser;
import de.caldenia.gui.util.filechooser.FileChooserFactory;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DialogDirPicker extends DialogComponent<String> {

  private final JPanel panel;
  private final JTextField field;
  private final JButton button;

  public DialogDirPicker() {
    panel = new JPanel(new GridBagLayout());
    GridBagConstraints con = new GridBagConstraints();
    field = new JTextField();
    button = new JButton("...");
    con.anchor = GridBagConstraints.EAST;
    // The field takes all spare width; weight and fill are then reset so the button keeps its
    // natural size at the right.
    con.weightx = 1;
    con.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, con);
    con.weightx = 0;
    con.fill = GridBagConstraints.NONE;
    panel.add(button, con);

    button.addActionListener(this::buttonClicked);
    field.getDocument().addDocumentListener(new DocumentListener() {

      @Override
      public void removeUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        changedInternal(e);
      }

      private void changedInternal(DocumentEvent de) {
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
  public void set(Object defaultVal, boolean isDefault) {
    if (isDefault) {
      this.defaultVal = (String) defaultVal;
    }
    // A null value can still become the default, but the field keeps its previous text.
    if (defaultVal != null) {
      field.setText((String) defaultVal);
    }
  }

  @Override
  public void setUnused(boolean unused) {}

  @Override
  public JComponent getComponent() {
    return panel;
  }

  private void buttonClicked(ActionEvent ae) {
    System.out.println("fired");
    String filename = field.getText();
    FileChooser dirchooser = FileChooserFactory.getChooser(FileChooser.Mode.OPEN, null);
    if (filename != null) {
      dirchooser.setSelectedFile(new File(filename));
    }
    dirchooser.setDialogTitle("select folder");

    dirchooser.setFileSelectionMode(
        FileChooser.FileSelectionMode.DIRECTORIES_BUT_ALSO_FILES_IF_POSSIBLE);
    dirchooser.setAcceptAllFileFilterUsed(true);
    FileChooser.Result result;
    // The chooser is parented to whichever Frame or Dialog contains the panel; a panel not yet in
    // a window gets a null Frame owner.
    Window ancestor = SwingUtilities.getWindowAncestor(this.getComponent());
    if (ancestor instanceof Frame) {
      result = dirchooser.showDialog((Frame) ancestor);
    } else if (ancestor instanceof Dialog) {
      result = dirchooser.showDialog((Dialog) ancestor);
    } else {
      result = dirchooser.showDialog((Frame) null);
    }
    if (result == FileChooser.Result.APPROVE) {
      File file = dirchooser.getSelectedFile();
      if (!file.isDirectory()) {
        file = file.getParentFile();
      }
      String dir = file.getPath();
      field.setText(dir);
    }
  }

  @Override
  public void enable(boolean enabled) {
    // Both parts are toggled individually because getComponent returns the panel, and the base
    // enable would switch only that.
    field.setEnabled(enabled);
    button.setEnabled(enabled);
  }

}
