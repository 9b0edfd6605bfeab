/*
 * Exports the node attributes of a collection of two networks through an AttributeImportExportCard
 * and reads back the written CSV. The export option gets a target file and its export button is
 * pressed. A Swing timer then plays the user by confirming every showing IOOptionsDialog while
 * doRunAlgorithm runs. The test is skipped when no display is available.
 */
package de.caldenia.attributes.gui.io;

import static de.caldenia.collections.NetworkCollectionTest.network;
import static de.caldenia.gui.IOManagerTest.press;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.IOOptionsDialog;
import de.caldenia.gui.WindowMediator;
import de.caldenia.gui.tabs.AbstractAlgorithmTask;
import de.caldenia.gui.tabs.CaldeniaOptionItem;
import de.caldenia.gui.tabs.CaldeniaOptionItemContainer;
import de.caldenia.util.Lang;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.Timer;

import org.calderio.graphml.h.Node;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttributeImportExportCardTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Export on a collection of two networks: the file holds the nodes of both, not only of the last one. */
  @SuppressWarnings("unchecked")
  @Test(timeout = 30000)
  public void exportOfACollectionKeepsEveryNetwork() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SimpleMediator mediator = WindowMediator.get();
    // the options dialog opens on the window of Mediator.getInstance(), as in the program
    new SimpleMediator() {
      {
        // An initializer of a throwaway anonymous subclass sets the inherited instance field to
        // the window mediator; the new object itself is not kept.
        instance = mediator;
      }
    };
    NetworkCollection both = new NetworkCollection("both");
    both.addNetwork(network(mediator, "x1", "x2"));
    both.addNetwork(network(mediator, "y1", "y2"));
    AttributeImportExportCard<Node> card = new AttributeImportExportCard<Node>(AttributeScope.NODE, mediator) {
      @Override
      protected Iterable<AbstractAlgorithmTask> createTasks() {
        return Collections.emptyList();
      }
    };
    CaldeniaOptionItemContainer panel = (CaldeniaOptionItemContainer) card.getParameterPanel();
    card.setActiveNetworkSet(both);
    File file = new File(tmp.getRoot(), "nodes.csv");
    // The export item is taken by position: it is the second option of the parameter panel, and it
    // holds a File value.
    CaldeniaOptionItem<File> export = (CaldeniaOptionItem<File>) panel.getOptionsInOrder().get(1);
    export.setValue(file);
    press(export.getComponent(), "export");
    // Every 100 ms, on the Swing event thread, this presses OK in each showing options dialog, so
    // dialogs opened while doRunAlgorithm runs on the test thread get answered.
    Timer user = new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof IOOptionsDialog && w.isShowing()) {
          press(w, Lang.getString("button.ok"));
        }
      }
    });
    user.start();
    try {
      assertTrue(card.doRunAlgorithm());
    } finally {
      user.stop();
    }
    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    // x1 belongs to the first network and y2 to the second, so both must be present; the file text
    // is shown as the failure message.
    assertTrue(text, text.contains("x1") && text.contains("y2"));
  }
}
