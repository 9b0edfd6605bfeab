/*
 * Builds a two-node network with one directed link and an integer node attribute, converts it to a
 * SolneDex and drives a KnimeConnection over loopback sockets in both directions: a request
 * fetches the queued graph, then a second one sends it back and waits for the mediator to open it
 * as a new network. A second test checks that the connection's log line reaches the console's
 * knime display. disconnect in finally releases the connection even when an assertion fails.
 */
package de.caldenia.ext.knime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.console.LogDisplay;
import de.caldenia.ext.SolneDexConnector;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.calderio.graphml.h.Node;
import org.junit.Test;

import solnedex.SolneDex;
import org.calderio.graphml.P.Graph2D;

/** The loopback connector of the transport format, as a KNIME client talks to it. */
public class KnimeConnectionTest {

  /**
   * The connection is expected to listen here on the loopback address, so the test fails if
   * another process holds this port.
   */
  private static final int PORT = 7777;

  @Test
  public void graphsGoBothWaysOverTheLoopback() throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    Network net = mediator.createNetwork();
    AttributeInterface<Node> age = net.getNodeAttributeManager().createAttribute("age", AttributeType.Integer);
    Graph2D graph = net.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    age.set(a, 3);
    net.createEdge(a, b, true);
    SolneDex sent = SolneDexConnector.createSolneDex(net, "linkID");

    KnimeConnection connection = new KnimeConnection(mediator);
    connection.connect();
    try {
      connection.pushQueue(sent);
      SolneDex received;
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.write(0);
        out.flush();
        // The input stream is created only after the request byte is flushed, because the
        // ObjectInputStream constructor blocks until it has read the peer's stream header.
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        assertEquals(1, in.read());
        received = (SolneDex) in.readObject();
      }
      assertArrayEquals(sent.getNodeIDs(), received.getNodeIDs());
      assertEquals(1, received.getEdges().length);
      assertEquals(sent.getNodeAttributes().size(), received.getNodeAttributes().size());

      int before = mediator.getAllNetworks().size();
      try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.write(1);
        out.writeObject(received);
        out.flush();
        // Shutting the output ends the request, and the single read waits for the other side to
        // answer or close before the socket is closed here.
        socket.shutdownOutput();
        socket.getInputStream().read();
      }
      // The network is opened asynchronously, so the count is polled up to 100 times at 50 ms,
      // about 5 s, before the assertion.
      for (int i = 0; i < 100 && mediator.getAllNetworks().size() == before; i++) {
        Thread.sleep(50);
      }
      assertEquals(before + 1, mediator.getAllNetworks().size());
    } finally {
      connection.disconnect();
    }
  }

  /** The console's KNIME tab shows what the connection logs */
  @Test
  public void connectionMessagesReachTheKnimeConsole() throws Exception {
    JScrollPane pane = (JScrollPane) LogDisplay.getLogDisplay("knime").getDisplay().getComponent();
    new KnimeConnection(new SimpleMediator()).flushQueue();
    // An empty task run with invokeAndWait returns only after earlier work queued on the event
    // thread, such as appending the log line, has run.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(((JTextPane) pane.getViewport().getView()).getText().contains("removed 0 networks from sending queue"));
  }
}
