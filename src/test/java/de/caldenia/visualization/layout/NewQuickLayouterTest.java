/*
 * Checks that NewQuickLayouter with no parameters set moves the nodes of an eight-node ring apart,
 * using the ring helper of MDSLayouterTest. Opposite nodes only need to end more than 1 apart, so
 * any real spread passes.
 */
package de.caldenia.visualization.layout;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class NewQuickLayouterTest {

  @Test
  public void spreadsTheNodesWithNoParametersSet() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] ring = MDSLayouterTest.ring(network, 8);

    new NewQuickLayouter().doLayout(graph);

    // opposite nodes of the ring are four links apart
    assertTrue(Math.hypot(graph.getCenterX(ring[0]) - graph.getCenterX(ring[4]),
        graph.getCenterY(ring[0]) - graph.getCenterY(ring[4])) > 1);
  }
}
