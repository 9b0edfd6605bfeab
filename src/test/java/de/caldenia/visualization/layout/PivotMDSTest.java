package de.caldenia.visualization.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class PivotMDSTest {

  @Test
  public void placesNodesWithTheSameNeighboursTogether() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p[] n = new p[8];
    for (int i = 0; i < n.length; i++) {
      n[i] = graph.createNode();
    }
    // nodes 0 and 2 have the same neighbours (1 and 3, and each other); 0 and 3 do not
    int[][] links = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {1, 5}, {0, 3}};
    for (int[] l : links) {
      network.createEdge(n[l[0]], n[l[1]], false);
    }

    new PivotMDS().doLayout(graph);

    assertEquals(0, distance(graph, n[0], n[2]), 1);
    assertTrue(distance(graph, n[0], n[3]) > 100);
  }

  private static double distance(V graph, p u, p v) {
    return Math.hypot(graph.getCenterX(u) - graph.getCenterX(v), graph.getCenterY(u) - graph.getCenterY(v));
  }
}
