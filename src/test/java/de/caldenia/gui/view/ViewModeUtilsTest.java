/*
 * Checks the hit tests of ViewModeUtils on a two-node graph whose only edge is bent through
 * (50,50), so the drawn path runs (0,0) to (50,50) to (100,0) instead of along the straight line
 * between the nodes, and shows that a hidden realizer is no longer hit.
 */
package de.caldenia.gui.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class ViewModeUtilsTest {

  @Test
  public void clicksFindTheVisibleNodeEdgeOrBendUnderThePoint() {
    Graph2D graph = new Graph2D();
    Node a = graph.createNode(0, 0);
    Node b = graph.createNode(100, 0);
    Edge edge = graph.createEdge(a, b);
    Bend bend = graph.getRealizer(edge).appendBend(50, 50);
    Graph2DView view = new Graph2DView(graph);

    assertSame(a, ViewModeUtils.checkForNodeOnCoords(view, 0, 0, false));
    assertNull(ViewModeUtils.checkForNodeOnCoords(view, 50, -40, false));
    // the edge runs over the bend at (50,50)
    assertSame(edge, ViewModeUtils.checkForEdgeOnCoords(view, 24, 24));
    // (49,-1) lies just above the straight line between the nodes but far from the bent path, so
    // no edge is found there.
    assertNull(ViewModeUtils.checkForEdgeOnCoords(view, 49, -1));
    // The bend search is given the edge to look in, and (49,49) lies within reach of the bend at
    // (50,50).
    assertSame(bend, ViewModeUtils.checkForBendOnCoords(view, edge, 49, 49));

    // hidden items are not hit
    graph.getRealizer(a).setVisible(false);
    assertNull(ViewModeUtils.checkForNodeOnCoords(view, 0, 0, false));
    graph.getRealizer(edge).setVisible(false);
    assertNull(ViewModeUtils.checkForEdgeOnCoords(view, 24, 24));
  }
}
