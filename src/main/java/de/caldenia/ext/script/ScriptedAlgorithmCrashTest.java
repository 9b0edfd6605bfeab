/*
 * Runs every card from the mediator's root-card script against each GraphML file in a directory
 * and logs, for each pair, whether the card could not apply, failed, crashed or succeeded. Cards
 * are sorted by full name and files by path, so the log order is repeatable. Each test reads a
 * fresh network, walks the card through its acceptance, copy, apply and execute checks, then hides
 * the card and disposes the network. main then reports non-daemon threads still alive after the
 * task service is shut down.
 */
package de.caldenia.ext.script;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.SingleNetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ScriptedAlgorithmCrashTest {

  private static final String LOG4J_CONFIG = "ScriptedAlgorithmCrashTest-log4jconfig.txt";
  private static final String TEST_GRAPH_PATH = "Data/graphs/crashtest";
  private static final Logger logger = Logger.getLogger(ScriptedAlgorithmCrashTest.class);

  private final Script script;
  private final Mediator mediator;
  private final ArrayList<AbstractAlgorithmCard> cards;

  public ScriptedAlgorithmCrashTest(final Mediator mediator) throws InvalidScriptException {
    this.mediator = mediator;
    script = new Script(Script.getRootCards(mediator));
    cards = new ArrayList<>(script.getCards());
    // Sorting by full card name gives a fixed test order across runs.
    Collections.sort(cards, new Comparator<AbstractAlgorithmCard>() {
      @Override
      public int compare(AbstractAlgorithmCard o1, AbstractAlgorithmCard o2) {
        return script.getFullCardName(o1).compareTo(script.getFullCardName(o2));
      }
    });
  }

  private void testAlgorithm(final AbstractAlgorithmCard card, final File f) {
    final String network = f.getName();
    final String cardName = script.getFullCardName(card);
    logger.trace("now testing " + cardName + " on " + network);

    // Each card gets a freshly read network, so in-place changes made by an earlier card never
    // reach the next test.
    final DefaultNetwork net = mediator.getIOManager().read(f, true);
    if (net == null) {
      logger.error("cannot load " + network);
      return;
    }

    ScriptBatch.assignDummyView(net, mediator);
    final SingleNetworkSet sns = new SingleNetworkSet(net);

    try {
      // Called only for its effect; the returned panel is discarded.
      card.getParameterPanel();

      if (!card.acceptNetworkSet(sns)) {
        logger.info(cardName + " cannot work on " + network);
        return;
      }

      card.setActiveNetworkSet(sns);
      card.becomesVisible();

      // Cards that can choose are forced to work in place, so doRun modifies the loaded network. A
      // card that cannot choose and defaults to a copy is skipped with a warning.
      if (card.canWorkOnCopy()) {
        card.setWorkOnCopy(false);
      } else if (card.workOnCopyDefault()) {
        logger.warn(cardName + " cannot in-place modify network "
            + network);
        return;
      }

      if (!card.showApplyButton()) {
        logger.info(cardName + " has no apply button for " + network);
        return;
      }

      if (!card.canExecute(true)) {
        logger.warn(cardName + " cannot execute on " + network);
        return;
      }

      if (!card.doRun()) {
        logger.error(cardName + " failed to execute on " + network);
        return;
      }

      logger.info(cardName + " ran successfully on " + network);
    } catch (Throwable e) {
      logger.error(cardName + " crashed during execution", e);
    } finally {
      // The finally block also runs on every early return above, so each path hides the card and
      // frees both the set and the network.
      card.becomesInvisible();
      sns.dispose();
      mediator.disposeNetwork(net);
    }
  }

  public void run(final File f) {
    for (final AbstractAlgorithmCard c : cards) {
      testAlgorithm(c, f);
    }
  }

  public void runAll(final File dir) {
    final File[] networks = dir.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // Matching is case-insensitive, so "a.GraphML" is included as well.
        return name.toLowerCase().endsWith(".graphml");
      }
    });
    // Files are sorted by path name, so networks are tested in alphabetical order.
    Arrays.sort(networks);
    for (final File network : networks) {
      run(network);
    }
  }

  public static void main(String[] args) throws InvalidScriptException {
    final Mediator m = new SimpleMediator();
    DOMConfigurator.configure(ScriptedAlgorithmCrashTest.class.getResource(LOG4J_CONFIG));

    final ScriptedAlgorithmCrashTest test = new ScriptedAlgorithmCrashTest(m);
    final String path =
        args.length != 0 ? args[0]
            : TEST_GRAPH_PATH;
    test.runAll(new File(path));
    m.getContext().getTaskService().shutdown();
    // After shutdown, every live thread except this one, daemon threads and threads named "AWT-…"
    // is logged with its stack as leaked. System.exit then ends the JVM regardless.
    Map<Thread, StackTraceElement[]> deadlocks = Thread.getAllStackTraces();
    for (Thread t : deadlocks.keySet()) {
      if (!t.equals(Thread.currentThread()) && !t.isDaemon()) {
        if (t.getName().startsWith("AWT-")) {
          continue;
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : deadlocks.get(t)) {
          sb.append("\n\t").append(e.toString());
        }
        logger.warn("leaked thread " + t.getName() + ":" + sb.toString());
      }
    }
    System.exit(0);
  }
}
