/*
 * Drives IOManager read and write tasks by hand through prepare, doWorkInBackground and done,
 * using a State object for cancellation and a done() status for a finished run. Tests that need a
 * display start Swing timers that poll the showing windows and either press a button by its text
 * prefix or approve a file chooser, playing the user while a dialog waits. The press helper is
 * public and static so that other tests can import it.
 */
package de.caldenia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.util.filechooser.FilterSelectionDialog;
import de.caldenia.io.graphml.ZipGraphMLIOHandler;
import de.caldenia.util.Lang;
import de.caldenia.rSiena.io.SienaSessionInputHandlerFactory;
import de.caldenia.tasks.Task;
import de.caldenia.tasks.TaskBlock;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.calderio.graphml.h.Node;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.calderio.graphml.P.Graph2D;

/**
 * Closing a changed network asks "save changes?" in a block around the save task; the answer
 * reaches the close logic only through the save task's outcome.
 */
public class IOManagerTest {

  /**
   * Each test writes its files into a fresh temporary folder that JUnit deletes afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A format without coordinates (CSV link list) is laid out after reading: a triangle, not a point or a line. */
  @Test
  public void readLaysOutFormatsWithoutCoordinates() throws Exception {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    File file = tmp.newFile("triangle.csv");
    // Three links a-b, b-c and c-a in a semicolon-separated list under a header line; the file
    // holds no positions.
    Files.write(file.toPath(), "source;target\na;b\nb;c\nc;a\n".getBytes(StandardCharsets.UTF_8));

    DefaultNetwork network = mediator.getIOManager().read(file, true);

    Graph2D g = network.getGraph2D();
    Node[] n = g.getNodeArray();
    assertEquals(3, n.length);
    // Twice the signed area of the triangle of the three centers, as the cross product of the two
    // edges leaving n[0]; for example centers (0,0), (100,0) and (0,100) give 100·100 − 0·0 =
    // 10000, while centers on one line or on one point give 0.
    double area = (g.getCenterX(n[1]) - g.getCenterX(n[0])) * (g.getCenterY(n[2]) - g.getCenterY(n[0]))
        - (g.getCenterX(n[2]) - g.getCenterX(n[0])) * (g.getCenterY(n[1]) - g.getCenterY(n[0]));
    // The bound of 1000 asks for a triangle that is truly spread out and rejects one that is only
    // slightly off a line.
    assertTrue(Math.abs(area) > 1000);
  }

  /**
   * A save task wrapped in a block that cancels in its own prepare must still hand CANCEL to its
   * status callback.
   */
  @Test
  public void saveTaskStoppedBeforeItRanStillReportsCancel() {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    Network network = mediator.createNetwork();
    // A one-element array lets the lambda store the status it receives.
    IOManager.IOStatus[] outcome = new IOManager.IOStatus[1];

    Task save = mediator.getIOManager().getWriteAsTask(mediator.getBundle(network),
        IOManager.IOOperation.SAVE, mediator, status -> outcome[0] = status);
    // the question block answers "don't save": it cancels before the save task prepares
    Task asked = save.surround(new TaskBlock() {
      @Override
      public boolean prepare(Task.TaskState state) {
        state.cancel();
        return false;
      }

      @Override
      public void done(Task.CompletionStatus status, Task.TaskState state) {
      }
    });

    // The steps run by hand: prepare returns false because the block has cancelled, and done then
    // receives a PREPARATIONFAILED status.
    State state = new State();
    assertFalse(asked.prepare(state));
    asked.done(new Task.CompletionStatus() {
      @Override
      public Task.CompletionStateValue getState() {
        return Task.CompletionStateValue.PREPARATIONFAILED;
      }

      @Override
      public Throwable getUnderlyingReason() {
        return null;
      }
    }, state);

    // The outcome must be CANCEL, neither null nor a failure, even though the save itself never
    // ran.
    assertEquals(IOManager.IOStatus.CANCEL, outcome[0]);
  }

  /** The recent-files entries open a file by its name alone; a .graphml.gz name asks for the format, as File › Open does. */
  @Test(timeout = 20000)
  public void recentFileWithoutFormatExtensionAsksForTheFormat() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    // The read has to be able to show the format selection, so useGUI is switched on from an
    // initializer of an anonymous subclass.
    SimpleMediator mediator = new SimpleMediator(new String[0]) {
      {
        useGUI = true;
      }
    };
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();
    net.getGraph2D().createNode();
    File file = tmp.newFile("t1.graphml.gz");
    try (OutputStream out = new FileOutputStream(file)) {
      // The one-node network is written with the zipped GraphML handler, so the file is readable
      // in that format even though its name alone does not select it.
      new ZipGraphMLIOHandler().performWrite(out, net);
    }
    // Presses the button in the format selection whose text starts with the zipped GraphML
    // description, which chooses that format.
    Timer user = answer(FilterSelectionDialog.class, new ZipGraphMLIOHandler().getFileFormatDescription());
    Task read = mediator.getIOManager().createReadTask(file, true, null);
    State state = new State();
    // The format is asked during prepare, so the timer can be stopped once prepare returns true.
    assertTrue(read.prepare(state));
    user.stop();
    read.doWorkInBackground(state);
    read.done(done(), state);
    assertEquals(1, mediator.getAllNetworks().size());
    // A single network holding the single written node shows that the file was read in the chosen
    // format.
    assertEquals(1, mediator.getAllNetworks().get(0).nodeCount());
  }

  /** File › Open of a file whose extension names no format: a cancel in the format selection opens nothing. */
  @Test(timeout = 20000)
  public void cancelledFormatSelectionOpensNothing() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    File file = tmp.newFile("net.xyz");
    // Plays the user in the Open dialog: any showing file chooser is given net.xyz and approved.
    Timer user = new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        JFileChooser chooser = w.isShowing() ? find(w) : null;
        if (chooser != null) {
          chooser.setSelectedFile(file);
          chooser.approveSelection();
        }
      }
    });
    user.start();
    Timer cancel = answer(FilterSelectionDialog.class, Lang.getString("button.cancel"));
    List<Task> tasks = new ArrayList<Task>();
    // readWithTasks hands each task it creates to tasks::add; after the cancel, none may have
    // arrived.
    WindowMediator.get().getIOManager().readWithTasks(tasks::add);
    user.stop();
    cancel.stop();
    assertTrue(tasks.isEmpty());
  }

  /** Started: presses the button whose text starts with the given one in each showing dialog of the type. */
  private static Timer answer(Class<? extends Window> type, String button) {
    // Fires on the event thread every 100 ms until the caller stops it.
    Timer user = new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (type.isInstance(w) && w.isShowing()) {
          press(w, button);
        }
      }
    });
    user.start();
    return user;
  }

  /**
   * Depth-first search of the component tree that returns the first JFileChooser found, or null.
   */
  private static JFileChooser find(Container c) {
    for (Component child : c.getComponents()) {
      JFileChooser found = child instanceof JFileChooser ? (JFileChooser) child
          : child instanceof Container ? find((Container) child) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Clicks every button under c whose text starts with text, walking the tree depth-first; all
   * matches are pressed rather than just the first, and a matching button's own children are not
   * searched.
   */
  public static void press(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JButton && ((JButton) child).getText().startsWith(text)) {
        ((JButton) child).doClick();
      } else if (child instanceof Container) {
        press((Container) child, text);
      }
    }
  }

  /** The RSiena session import builds its networks itself (in R); the empty network handed to it is not opened, the file is remembered. */
  @Test(timeout = 20000)
  public void sessionImportOpensNoEmptyNetwork() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    WindowMediator mediator = WindowMediator.get();
    // The count taken before the read; the import must not add to it.
    int networks = mediator.getAllNetworks().size();
    File file = tmp.newFile("session.csv");
    // An empty session.csv read with the RSiena session input factory; the timer confirms the
    // options dialog with OK.
    Task read = mediator.getIOManager().createReadTask(file, true, new SienaSessionInputHandlerFactory());
    Timer user = answer(IOOptionsDialog.class, Lang.getString("button.ok"));
    State state = new State();
    assertTrue(read.prepare(state));
    user.stop();
    read.doWorkInBackground(state);
    read.done(done(), state);
    assertEquals(networks, mediator.getAllNetworks().size());
    // The file is remembered even though no network was opened: it is the first entry of the
    // recent-files list.
    assertEquals(file, mediator.getWindow().getMruFilesHandler().iterator().next());
  }

  /**
   * A status for a finished run, passed to done after doWorkInBackground.
   */
  private static Task.CompletionStatus done() {
    return new Task.CompletionStatus() {
      @Override
      public Task.CompletionStateValue getState() {
        return Task.CompletionStateValue.WORKDONE;
      }

      @Override
      public Throwable getUnderlyingReason() {
        return null;
      }
    };
  }

  /**
   * A minimal task state: progress is ignored, and cancel only sets a flag that isCancelled then
   * reports; each test uses a fresh one.
   */
  private static class State implements Task.TaskState {
    private boolean cancelled;

    @Override
    public void setProgress(int percent) {
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    @Override
    public void cancel() {
      cancelled = true;
    }
  }

}
