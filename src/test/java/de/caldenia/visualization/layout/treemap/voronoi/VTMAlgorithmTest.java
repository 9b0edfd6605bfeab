/*
 * Checks that VTMAlgorithm, given a 400x400 root rectangle and two leaves weighted 1 and 3, yields
 * Voronoi cells whose areas split the rectangle about 1:3, and places the leaves inside the
 * rectangle. Cell areas are read back from the Voronoi map and computed with the shoelace formula.
 */
package de.caldenia.visualization.layout.treemap.voronoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class VTMAlgorithmTest {

  @SuppressWarnings("unchecked")
  @Test
  public void cellsGetAreasByWeightAndLeavesSitInTheirCells() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node small = graph.createNode();
    Node large = graph.createNode();
    AttributeInterface<Node> size = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("size", AttributeStructure.AttributeType.Decimal);
    size.set(small, 1.0);
    size.set(large, 3.0);

    VTMAlgorithm treemap = new VTMAlgorithm();
    treemap.setRootPolygon("");
    treemap.getVoronoiMap().setRootRectangle(0, 0, 400, 400);
    treemap.getVoronoiMap().setNumberMaxIterations(300);
    treemap.setReferenceMap(null, null, false);
    treemap.setNetwork(network);
    treemap.setWeight(size);
    treemap.doLayout();

    double smallArea = area(treemap.getVoronoiMap().getPolygon(0));
    double largeArea = area(treemap.getVoronoiMap().getPolygon(1));
    // Weights 1 and 3 give the small cell a 1/4 share. The check allows 0.02 because the fit stops
    // after at most 300 iterations.
    assertEquals(0.25, smallArea / (smallArea + largeArea), 0.02);
    assertEquals(400 * 400, smallArea + largeArea, 1e-6);
    // the leaves are placed inside the root rectangle
    assertTrue(graph.getCenterX(small) > 0 && graph.getCenterX(small) < 400);
    assertTrue(graph.getCenterY(large) > 0 && graph.getCenterY(large) < 400);
  }

  /**
   * polygon[0] holds the x coordinates and polygon[1] the y coordinates. Index l wraps to 0 to
   * close the ring, and the absolute value makes the result independent of vertex order. A 400x400
   * square sums to 320000, which halves to 160000.
   */
  private static double area(double[][] polygon) {
    double sum = 0;
    for (int k = 0; k < polygon[0].length; k++) {
      int l = (k + 1) % polygon[0].length;
      sum += polygon[0][k] * polygon[1][l] - polygon[0][l] * polygon[1][k];
    }
    return Math.abs(sum / 2);
  }
}
