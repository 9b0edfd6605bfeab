/*
 * Checks that MDSLayouter, left at its defaults, spreads a six-node ring so that opposite nodes
 * end more than 100 apart. The ring helper is package-visible and is also used by the other
 * layouter test.
 */
package de.caldenia.visualization.layout;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class MDSLayouterTest {

  @Test
  public void spreadsTheNodesWithoutASetLinkLength() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] ring = ring(network, 6);

    new MDSLayouter().doLayout(graph);

    // opposite nodes of the ring are three links apart
    assertTrue(Math.hypot(graph.getCenterX(ring[0]) - graph.getCenterX(ring[3]),
        graph.getCenterY(ring[0]) - graph.getCenterY(ring[3])) > 100);
  }

  /** A ring of n undirected links in the network. */
  static Node[] ring(Network network, int n) {
    Node[] ring = new Node[n];
    for (int i = 0; i < n; i++) {
      ring[i] = network.getGraph2D().createNode();
    }
    for (int i = 0; i < n; i++) {
      // The index i + 1 wraps with % n, so the last node links back to the first and every node
      // ends up with two links.
      network.createEdge(ring[i], ring[(i + 1) % n], false);
    }
    return ring;
  }
}
