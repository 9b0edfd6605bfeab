/*
 * Disposes a SienaDialog while the user chooses to save the output files into a folder that does
 * not exist, and checks that the RSiena output file p.out is still in the project folder. A
 * connector gets a registered SienaCard, the temporary folder as project path and p as project
 * name. A Swing timer answers yes in option panes and picks the target in any file chooser.
 */
package de.caldenia.rSiena.gui;

import static org.junit.Assert.assertTrue;

import de.caldenia.gui.WindowMediator;
import de.caldenia.rSiena.SienaConnector;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SienaDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Closing with "save output files" to a place the copy cannot write keeps the RSiena output file. */
  @Test(timeout = 20000)
  public void failedSaveKeepsTheOutputFile() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    WindowMediator mediator = WindowMediator.get();
    SienaConnector connector = new SienaConnector(mediator);
    SienaCard card = new SienaCard(mediator);
    card.getParameterPanel();
    connector.registerSienaCard(card);
    connector.setProjectPath(tmp.getRoot().getAbsolutePath());
    connector.setProjectName("p");
    // p.out lies in the project path and carries the project name set above.
    File out = tmp.newFile("p.out");
    // The folder "missing" is never created, so copying the output to this target cannot succeed.
    File target = new File(tmp.getRoot(), "missing/saved.out");
    SienaDialog dialog = new SienaDialog(mediator);
    dialog.setConnector(connector);
    // the user answers yes, picks the target, and confirms the error message
    Timer user = new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class) : null;
        JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
        if (chooser != null) {
          chooser.setSelectedFile(target);
          chooser.approveSelection();
        } else if (pane != null) {
          // Setting the pane's value answers it; YES both agrees to saving and confirms the error
          // message.
          pane.setValue(JOptionPane.YES_OPTION);
        }
      }
    });
    user.start();
    // dispose runs on the event thread and this call waits for it; the timer's events still run
    // while dispose shows its dialogs.
    SwingUtilities.invokeAndWait(dialog::dispose);
    user.stop();
    assertTrue(out.exists());
  }

  /**
   * Depth-first search for the first component of the given type, or null.
   */
  private static <T extends Component> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      T found = type.isInstance(child) ? type.cast(child)
          : child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
