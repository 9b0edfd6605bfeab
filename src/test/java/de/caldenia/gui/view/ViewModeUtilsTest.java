package de.caldenia.gui.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.P.t;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ViewModeUtilsTest {

  @Test
  public void clicksFindTheVisibleNodeEdgeOrBendUnderThePoint() {
    V graph = new V();
    p a = graph.createNode(0, 0);
    p b = graph.createNode(100, 0);
    d edge = graph.createEdge(a, b);
    t bend = graph.getRealizer(edge).appendBend(50, 50);
    as view = new as(graph);

    assertSame(a, ViewModeUtils.checkForNodeOnCoords(view, 0, 0, false));
    assertNull(ViewModeUtils.checkForNodeOnCoords(view, 50, -40, false));
    // the edge runs over the bend at (50,50)
    assertSame(edge, ViewModeUtils.checkForEdgeOnCoords(view, 24, 24));
    assertNull(ViewModeUtils.checkForEdgeOnCoords(view, 49, -1));
    assertSame(bend, ViewModeUtils.checkForBendOnCoords(view, edge, 49, 49));

    // hidden items are not hit
    graph.getRealizer(a).setVisible(false);
    assertNull(ViewModeUtils.checkForNodeOnCoords(view, 0, 0, false));
    graph.getRealizer(edge).setVisible(false);
    assertNull(ViewModeUtils.checkForEdgeOnCoords(view, 24, 24));
  }
}
