/*
 * Maps the properties dialog's shape index 4 to a realizer and back, then attaches that realizer
 * to a link between nodes 200 apart with no bend to measure the path it draws.
 */
package de.caldenia.gui.realizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;

public class Helper4RealizersTest {

  /** The properties dialog's shape "circle" (index 4) replaces a link's realizer by the circle configuration. */
  @Test
  public void circleShapeGivesTheGenericRealizerWithTheCircleConfiguration() {
    // Registers the custom link realizers that index 4 is mapped to.
    Helper4Realizers.addAllCustomEdgeRealizers(); // as the program does at its start
    EdgeRealizer realizer = Helper4Realizers.getRealizerForIndex(4, new CaldeniaPolyLineEdgeRealizer());
    assertTrue(realizer instanceof CaldeniaGenericEdgeRealizer);
    assertEquals(CircleEdgeRealizer.CONFIGURATION_ID, ((CaldeniaGenericEdgeRealizer) realizer).getConfiguration());
    assertEquals(4, Helper4Realizers.getRealizerTypeIndex(realizer));

    // without a bend the link is the half circle over the line between its nodes
    Graph2D graph = new Graph2D();
    Node u = graph.createNode();
    Node v = graph.createNode();
    graph.setCenter(v, 200, 0);
    graph.createEdge(u, v, realizer);
    Rectangle2D bounds = realizer.getPath().getBounds2D();
    // A half circle over a chord 200 wide has radius 100, so its bounds come out about 200 wide
    // and 100 high; the deltas of 40 and 20 leave room for how the path is drawn.
    assertEquals(100, bounds.getHeight(), 20);
    assertEquals(200, bounds.getWidth(), 40);
  }
}
