package org.calderio.graphml.editor;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button factory. The button text is looked up per key; every button created
 * is assigned the action-command that equals the lookup-key provided.
 * If the lookup yields no translation for one of the standard actions,
 * an english default text is used.
 * 
 */
public abstract class ActionButtonFactory implements Localizer
{
  /**
   * Create a button with the given action command string.
   */
  public JButton createButton(String actionCommand)
  {

    // ResourceBundleTextProvider returns the key itself when no text is found, which the check
    // below detects.
    String buttonName = getString2(actionCommand);
    JButton button = new JButton(buttonName);

    // english defaults when no translation was found
    if (actionCommand.endsWith(buttonName)) {
      // Counted as untranslated when the command ends with the returned text; e.g. looking up
      // "OK_ACTION.NAME" and getting "OK_ACTION.NAME" back. Both Ok and Apply become
      // default-capable.
      if ("OK_ACTION".equals(actionCommand)
          || "OK_ACTION.NAME".equals(actionCommand)) {
        button.setText("Ok");
        button.setMnemonic(KeyEvent.VK_O);
        button.setDefaultCapable(true);
      }
      if ("CANCEL_ACTION".equals(actionCommand)
          || "CANCEL_ACTION.NAME".equals(actionCommand)) {
        button.setText("Cancel");
      }
      if ("APPLY_ACTION".equals(actionCommand)
          || "APPLY_ACTION.NAME".equals(actionCommand)) {
        button.setText("Apply");
        button.setMnemonic(KeyEvent.VK_A);
        button.setDefaultCapable(true);
      }
      if ("RESET_ACTION".equals(actionCommand)
          || "RESET_ACTION.NAME".equals(actionCommand)) {
        button.setText("Reset");
        button.setMnemonic(KeyEvent.VK_R);
      }
      if ("QUERY_ACTION".equals(actionCommand)
          || "QUERY_ACTION.NAME".equals(actionCommand)) {
        button.setText("Query");
        button.setMnemonic(KeyEvent.VK_Q);
      }
      if ("HELP_ACTION".equals(actionCommand)
          || "HELP_ACTION.NAME".equals(actionCommand)) {
        button.setText("Help");
        button.setMnemonic(KeyEvent.VK_H);
      }

    }

    // The action command is always the lookup key, whatever text is shown.
    button.setActionCommand(actionCommand);

    return button;

  }

  /**
   * Get the specified action; this implementation always returns null.
   */
  public Action getAction(String actionCommand)
  {
    return null;
  }

}
