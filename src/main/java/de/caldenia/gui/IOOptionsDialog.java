/*
 * Shows an options editor for an IOOptions object and blocks until the user closes it, because the
 * constructor makes the dialog modal and visible. CSV options supply their own editor, and any
 * other options get one built from their option handler. Pressing OK commits the editor's value
 * and records 0 in pressedButton, while any other way out leaves it at 1.
 */
package de.caldenia.gui;

import de.caldenia.io.AbstractIOOptions;
import de.caldenia.io.AttributeIOOptions;
import de.caldenia.io.IOOptions;
import de.caldenia.io.csv.CSVAbstractIOOptions;
import de.caldenia.util.Lang;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.configuration2.Configuration;
import org.calderio.graphml.M.EditorFactory;
import org.calderio.graphml.editor.BaseEditor;

public class IOOptionsDialog extends AbstractDialog {
  private static final long serialVersionUID = -5701115580397060535L;

  private final IOOptions optionHandler;
  private final BaseEditor editor;
  private int pressedButton;

  public IOOptionsDialog(IOOptions options, Frame mainFrame) {
    super(options.getDialogID(), mainFrame);
    optionHandler = options;
    // This stays 1 unless doApply runs, so a caller reading getPressedButton() after the
    // constructor returns sees 0 only when OK was pressed.
    pressedButton = 1;

    if(optionHandler instanceof CSVAbstractIOOptions) {
      editor = ((CSVAbstractIOOptions)optionHandler).getEditor();
    } else {
      final EditorFactory ctrl = new EditorFactory();
      editor = ctrl.createEditor(optionHandler.getOptionHandler());
    }

    initDialog();
    setLocationRelativeTo(mainFrame);
    setModal(true);
    // For a modal dialog this call blocks until the dialog closes, which is why the result can be
    // read as soon as the constructor returns.
    setVisible(true);
  }

  public int getPressedButton() {
    return pressedButton;
  }

  @Override
  protected JComponent createDialogComponent() {
    final JComponent com = editor.getComponent();
    if(optionHandler instanceof CSVAbstractIOOptions || optionHandler instanceof AttributeIOOptions)
      AbstractIOOptions.customFileViewer(com);
    pack();
    return com;
  }

  @Override
  protected JComponent createButtonComponent() {
    final JPanel pane = createButtonPane(11);
    // The inherited apply and close buttons are relabelled OK and Cancel, so here apply means
    // confirm and close means abandon.
    applyButton.setText(Lang.getString("button.ok"));
    closeButton.setText(Lang.getString("button.cancel"));
    return pane;
  }

  @Override
  protected void doApply() {
    editor.commitValue();
    pressedButton = 0;
    doClose();
  }

  @Override
  protected void doReset() {
    editor.adoptItemValue();
    optionHandler.doReset();
  }

  @Override
  public void storeConfiguration(Configuration config) {
    super.storeConfiguration(config);
    optionHandler.storeConfiguration(config);
  }

  @Override
  public void retrieveConfiguration(Configuration config) {
    super.retrieveConfiguration(config);
    optionHandler.retrieveConfiguration(config);
  }

}
