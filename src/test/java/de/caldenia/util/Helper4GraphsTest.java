/*
 * Checks rectangle hit-testing along the path an edge is drawn on. With a bend at (50,80), the
 * edge only passes the rectangle around the bend. After all bends are removed, the edge runs
 * straight along y = 0 and meets the lower rectangle instead.
 */
package de.caldenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;

public class Helper4GraphsTest {

  @Test
  public void edgeIntersectsRectanglesAlongItsBendsOnly() {
    Graph2D graph = new Graph2D();
    Node a = graph.createNode(0, 0);
    Node b = graph.createNode(100, 0);
    Edge edge = graph.createEdge(a, b);
    EdgeRealizer er = graph.getRealizer(edge);
    er.appendBend(50, 80);

    // the edge runs from (0,0) up to the bend (50,80) and down to (100,0)
    assertTrue(Helper4Graphs.intersect(er, new Rectangle(45, 70, 10, 20)));
    // This rectangle spans y -5 to 5 around (50, 0), which the bent path does not reach.
    assertFalse(Helper4Graphs.intersect(er, new Rectangle(45, -5, 10, 10)));

    // removeAllBends acts on the whole graph. er is the same realizer, now with a straight path.
    Helper4Graphs.removeAllBends(graph);
    assertTrue(Helper4Graphs.intersect(er, new Rectangle(45, -5, 10, 10)));
  }
}
