/*
 * Builds a four-link fan from a centre node at (0,0) to leaves at x=300. It runs
 * SpiralEdgeBundling with Furthest priority and no node selected. The test passes if at least one
 * link ends up drawn by a SpiralEdgeRealizer.
 */
package de.caldenia.visualization.layout.edgebundling.spiral;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class SpiralEdgeBundlingTest {

  /** no node selected: the links of a narrow fan are bundled (into spirals), as with its centre selected */
  @Test(timeout = 30000)
  public void withoutSelectionTheLinksAreBundled() {
    Network net = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = net.getGraph2D();
    Node center = graph.createNode();
    graph.setCenter(center, 0, 0);
    Edge[] fan = new Edge[4];
    for (int i = 0; i < fan.length; i++) {
      Node leaf = graph.createNode();
      // Leaves sit 20 apart from y=0 to y=60, so the outermost link is only about 11 degrees
      // (atan(60/300)) from the first. This keeps the fan narrow.
      graph.setCenter(leaf, 300, 20 * i);
      fan[i] = net.createEdge(center, leaf, false);
    }

    SpiralEdgeBundling bundling = new SpiralEdgeBundling();
    bundling.setNetwork(net);
    bundling.setPriorityType(SpiralEdgeBundling.PriorityTypes.Furthest);
    bundling.doLayout(graph);

    int spirals = 0;
    for (Edge e : fan) {
      // Only the realizer's type is checked as the sign of bundling. Counting lets some links stay
      // straight as long as one is bundled.
      spirals += graph.getRealizer(e) instanceof SpiralEdgeRealizer ? 1 : 0;
    }
    assertTrue(spirals > 0);
  }
}
