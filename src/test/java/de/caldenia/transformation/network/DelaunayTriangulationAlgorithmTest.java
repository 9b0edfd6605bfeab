/*
 * Triangulates the four corners of a 200 × 200 square plus its middle point and counts the
 * resulting edges. The square's diagonals cannot appear, since each would pass through the middle
 * point. The result is 4 boundary edges plus 4 edges to the middle, 8 in total.
 */
package de.caldenia.transformation.network;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class DelaunayTriangulationAlgorithmTest {

  /** A square with its centre, placed by the layout: the four sides and four links to the centre. */
  @Test
  public void squareWithCentre() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    double[][] xy = { {0, 0}, {200, 0}, {200, 200}, {0, 200}, {100, 100} };
    Node centre = null;
    for (double[] c : xy) {
      // The loop keeps the last node created, which is the one at (100, 100).
      centre = graph.createNode(c[0], c[1]);
    }

    new DelaunayTriangulationAlgorithm().doTransformation(network, "delaunay");

    assertEquals(8, graph.edgeCount());
    assertEquals(4, centre.degree());
  }
}
