/*
 * Shows either the node or the edge template panel of a TemplateManager, chosen by the dialog key
 * "template.node" or "template.edge". Apply and Delete are wired straight to the manager's
 * matching actions, so this dialog's own doApply and doReset do nothing. After the dialog is
 * initialised, the constructor passes the window's active network to the manager. Any other key
 * makes createDialogComponent throw IllegalArgumentException.
 */
package de.caldenia.gui;

import de.caldenia.base.Network;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.templates.TemplateManager;
import de.caldenia.util.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class TemplatesDialog extends AbstractDialog {

  private final TemplateManager templateManager;

  public TemplatesDialog(String dialogName, CaldeniaWindow win, TemplateManager templ) {
    // The dialog name is passed both as given and as its Lang translation.
    super(dialogName, Lang.getString(dialogName), win);
    this.templateManager = templ;
    initDialog();
    Network n = win.getMediator().getActiveNetwork();
    // This runs after initDialog, with null as the first argument and the window's active network
    // as the second.
    templateManager.changeCurrentNetwork(null, n);
  }

  @Override
  protected JComponent createButtonComponent() {
    JButton btApply = new JButton();
    JPanel pane;
    JButton btDelete = new JButton();
    JButton btClose = new JButton();
    
    pane = new JPanel();
    pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
    pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
    
    /*
     * ============== 
     * Apply-Button 
     * ==============
     */
    btApply.setText(Lang.getString("button.apply"));
    // Each mnemonic takes the first character of its translated ".mnemonic" key, which must
    // therefore be non-empty or charAt(0) throws.
    btApply.setMnemonic(Lang.getString("button.apply" + ".mnemonic").charAt(0));

    /*
     * ============== 
     * Close-Button 
     * ==============
     */
    btClose.setText(Lang.getString("button.close"));
    btClose.setMnemonic(Lang.getString("button.close" + ".mnemonic").charAt(0));

    /*
     * ============== 
     * Delete-Button 
     * ==============
     */
    if (btDelete != null) {
      btDelete.setText(Lang.getString("button.delete"));
      btDelete.setMnemonic(Lang.getString("button.delete" + ".mnemonic").charAt(0));
    }

    pane.add(btApply);
    if (btDelete != null) {
      pane.add(Box.createHorizontalStrut(BUTTON_SPACING));
      pane.add(btDelete);
    }
    // The glue pushes Close to the far right, while Apply and Delete stay on the left.
    pane.add(Box.createGlue());
    pane.add(btClose);

    // Only these two keys connect Apply and Delete to the manager's actions; with any other key
    // those buttons have no listener.
    if (dialogKey.equals("template.node")) {
      btApply.addActionListener(templateManager.getNodeTemplateApplyAction());
      btDelete.addActionListener(templateManager.getNodeTemplateDeleteAction());
    } else if (dialogKey.equals("template.edge")) {
      btApply.addActionListener(templateManager.getEdgeTemplateApplyAction());
      btDelete.addActionListener(templateManager.getEdgeTemplateDeleteAction());
    }
    btClose.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    return pane;
  }

  @Override
  protected JComponent createDialogComponent() {
    if (dialogKey.equals("template.node"))
      return templateManager.getNodeTemplatePanel();
    else if (dialogKey.equals("template.edge")) {
      return templateManager.getEdgeTemplatePanel();
    }
    throw new IllegalArgumentException("Wrong Argument on opening templates.");
  }

  @Override
  protected void doApply() {
  }

  @Override
  protected void doReset() {
  }
  
  private static final long serialVersionUID = 1L;

}
