/*
 * Checks that PivotMDS, run on an eight-node graph, puts two nodes with identical neighbourhoods
 * on nearly the same point and keeps two nodes with different neighbours more than 100 units
 * apart.
 */
package de.caldenia.visualization.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class PivotMDSTest {

  @Test
  public void placesNodesWithTheSameNeighboursTogether() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] n = new Node[8];
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
    }
    // nodes 0 and 2 have the same neighbours (1 and 3, and each other); 0 and 3 do not
    int[][] links = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {1, 5}, {0, 3}};
    for (int[] l : links) {
      network.createEdge(n[l[0]], n[l[1]], false);
    }

    new PivotMDS().doLayout(graph);

    // Nodes 0 and 2 have the same hop distance to each of the six other nodes, so the embedding
    // must put them within 1 unit of each other.
    assertEquals(0, distance(graph, n[0], n[2]), 1);
    assertTrue(distance(graph, n[0], n[3]) > 100);
  }

  private static double distance(Graph2D graph, Node u, Node v) {
    return Math.hypot(graph.getCenterX(u) - graph.getCenterX(v), graph.getCenterY(u) - graph.getCenterY(v));
  }
}
