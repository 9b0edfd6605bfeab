/*
 * Reads a semicolon-separated event list into a network through the import handler, then drives
 * the Eventnet configuration the way the dialog does. It maps the time and weight columns, creates
 * link events, adds a link attribute with a half time and processes. Processing fills the same
 * network the list was read into and merges repeated source-target pairs into one link, whose
 * attribute sums the event weights after decay. The configuration manager is one shared instance,
 * so every call sets all of its values again before processing.
 */
package de.caldenia.eventnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.io.EventListInputHandler;
import de.caldenia.io.EventListInputOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.calderio.graphml.h.Edge;
import org.junit.Test;

/**
 * An event list read by the import goes through the configuration the Eventnet dialog edits and
 * becomes the network the file was read into.
 */
public class EventnetConfigurationManagerTest {

  private static Network readAndProcess(String events, double halfTime) throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    Network network = mediator.createDummyNetwork();
    InputStream in = new ByteArrayInputStream(events.getBytes(StandardCharsets.UTF_8));
    // The settings give the cell delimiter, the text delimiter and a file name; the data come from
    // the stream, not from a file of that name.
    new EventListInputHandler(new EventListInputOptions.EventListInputSettings() {
      public char getCellDelimiter() {
        return ';';
      }

      public char getTextFrameDelimiter() {
        return '"';
      }

      public String getInputFileName() {
        return "events.csv";
      }
    }).read(in, network);
    // what the dialog's controls do
    EventnetConfigurationManager manager = EventnetConfigurationManager.getInstance();
    manager.setColumnIndex(EventnetConfigurationManager.EVENT_COMPONENT_NAME_TIME, "time");
    manager.setColumnIndex(EventnetConfigurationManager.EVENT_COMPONENT_NAME_WEIGHT, "weight");
    manager.createEdgeEvents();
    manager.addLinkAttribute("strength", halfTime);
    // Processing has to succeed before the network is checked.
    assertTrue(manager.processEventNetwork());
    return network;
  }

  private static double strength(Network network, Edge edge) {
    AttributeInterface<Edge> attr = (AttributeInterface<Edge>) network.getEdgeAttributeManager().getAttribute("strength");
    // NaN stands for a link without a value, and it would also make the sum below NaN.
    return attr.getDouble(edge, Double.NaN);
  }

  @Test
  public void eventListBecomesNetwork() throws Exception {
    // With half time 0 the expected sum is the plain total of all weights.
    Network network = readAndProcess("source;target;time;weight\na;b;1;1\nb;c;2;2\na;b;3;0.5\n", 0);
    // Nodes a, b and c; the two a-b events share one link.
    assertEquals(3, network.nodeCount());
    assertEquals(2, network.edgeCount());
    double sum = 0;
    for (Edge edge : network.getGraph2D().getEdgeArray()) {
      sum += strength(network, edge);
    }
    // a -> b: 1 + 0.5, b -> c: 2
    assertEquals(3.5, sum, 1e-9);
  }

  @Test
  public void weightsDecayWithHalfTime() throws Exception {
    // a -> b at time 0, c -> d two half times later
    Network network = readAndProcess("source;target;time;weight\na;b;0;1\nc;d;2;1\n", 1);
    double min = Double.MAX_VALUE;
    for (Edge edge : network.getGraph2D().getEdgeArray()) {
      min = Math.min(min, strength(network, edge));
    }
    // The a-b event lies two half times before the c-d event, so its weight 1 drops to 1 * 0.5 *
    // 0.5 = 0.25, while the c-d link keeps 1.
    assertEquals(0.25, min, 1e-9);
  }
}
