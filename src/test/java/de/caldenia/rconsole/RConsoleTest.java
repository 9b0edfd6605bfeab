/*
 * Exercises the R console against a live Rserve. A command is typed in and its printed result is
 * read from the Swing text pane of a console display. Then the active network is sent to R as a
 * graph and loaded back as a new network. Both transfers run as background tasks, so the test
 * polls against 20-second deadlines instead of asserting at once.
 */
package de.caldenia.rconsole;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.console.ConsoleDisplay;
import de.caldenia.rconsole.generalConsole.Console;
import de.caldenia.rconsole.gui.RConsole;
import de.caldenia.util.ConfigurationManager;

import java.net.ServerSocket;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.calderio.graphml.h.Node;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The R console starts R with Rserve on a free local port, evaluates a command, sends the active
 * network to R and loads it back.
 */
public class RConsoleTest {

  @BeforeClass
  public static void useFreePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      // Port 0 makes the system pick a free port, and the socket is closed before Rserve is
      // started on it.
      ConfigurationManager.setProperty(RConnectionHandler.RPORT, Integer.toString(socket.getLocalPort()));
    }
    ConfigurationManager.setProperty(RConnectionHandler.RSERVER, "localhost");
    ConfigurationManager.setProperty(RConnectionHandler.USE_R_PATH, "true");
    ConfigurationManager.setProperty(RConnectionHandler.DONT_START_RSERVE, "false");
  }

  @AfterClass
  public static void stopRserve() throws Exception {
    RConnectionHandler.shutdownRConnection(true);
    // the next test class starts its own Rserve only when none is running
    for (int i = 0; i < 100 && RConnectionHandler.isProcessRunning("Rserve"); i++) {
      // The loop polls at most 100 times, 100 ms apart, so teardown waits no more than about 10
      // seconds.
      Thread.sleep(100);
    }
  }

  /** what the console shows, once the display has caught up */
  private static String shown(ConsoleDisplay display) throws Exception {
    // An empty task queued with invokeAndWait returns only after all earlier events on the Swing
    // thread have run. That way, text appended by the console is in the pane before it is read.
    SwingUtilities.invokeAndWait(() -> {
    });
    // The casts assume the display component is a scroll pane whose view is a text pane.
    return ((JTextPane) ((JScrollPane) display.getComponent()).getViewport().getView()).getText();
  }

  @Test
  public void evaluatesCommandAndSendsActiveNetwork() throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    // The display is created before any input, so output from the commands below reaches it.
    ConsoleDisplay display = Console.getConsoleInstance(Console.ConsoleType.ALL).createDisplay();
    RConsole console = RConsole.getInstance();

    console.setInput(mediator, "sum(1:10)");
    // The shown text is also the assertion message, so the console contents are printed on
    // failure. R prints sum(1:10) as "[1] 55".
    assertTrue(shown(display), shown(display).contains("[1] 55"));

    Network net = mediator.createDummyNetwork();
    Node a = net.getGraph2D().createNode();
    Node b = net.getGraph2D().createNode();
    Node c = net.getGraph2D().createNode();
    net.createEdge(a, b, true);
    net.createEdge(b, c, true);
    // Setting the network on the mediator makes it the active network that sendActiveNet
    // transfers.
    mediator.setNetwork(net);
    // The last word, sent, is the R name that the graph is checked under afterwards.
    console.setInput(mediator, "caldenia: sendActiveNet sent");
    // the transfer runs as a task; wait until R has the graph
    long until = System.currentTimeMillis() + 20000;
    do {
      Thread.sleep(100);
      console.setInput(mediator, "exists('sent')");
    } while (!shown(display).endsWith("[1] TRUE\n") && System.currentTimeMillis() < until);
    // vcount and ecount are igraph functions, so the graph must arrive as an igraph object. Three
    // nodes and two edges print as "[1] 3 2".
    console.setInput(mediator, "c(vcount(sent), ecount(sent))");
    assertTrue(shown(display), shown(display).contains("[1] 3 2"));

    // and back from R as a network of its own (the load runs as a task too)
    console.setInput(mediator, "caldenia: loadNet sent");
    until = System.currentTimeMillis() + 20000;
    // Loading adds a network to the mediator, so the count reaching 2 marks its arrival.
    while (mediator.getAllNetworks().size() < 2 && System.currentTimeMillis() < until) {
      Thread.sleep(100);
    }
    // The loaded network may sit first or last in the list, so the test takes whichever of those
    // two is not net.
    Network back = mediator.getAllNetworks().get(0) != net ? mediator.getAllNetworks().get(0)
        : mediator.getAllNetworks().get(mediator.getAllNetworks().size() - 1);
    // The loaded network must be a separate object with the same 3 nodes and 2 edges that were
    // sent.
    assertTrue(back != net && back.nodeCount() == 3 && back.edgeCount() == 2);
  }
}
