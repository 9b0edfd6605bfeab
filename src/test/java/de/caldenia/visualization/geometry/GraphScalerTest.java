package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class GraphScalerTest {

  @Test
  public void bestFitFactorComparesTheVisibleAreaWithTheGraphsBoundingBox() {
    V graph = new V();
    p a = graph.createNode(0, 0);
    p b = graph.createNode(100, 50);
    graph.setSize(b, 50, 50);
    graph.createEdge(a, b);
    as view = new as(graph);
    view.setSize(400, 300);

    // nodes 30x30 at (0,0) and 50x50 at (100,50): box from (-15,-15) to (125,75)
    Rectangle box = graph.getBoundingBox();
    assertEquals(new Rectangle(-15, -15, 140, 90), box);

    // at zoom 2 the view shows half as much of the world
    view.a(2.0);
    Rectangle visible = view.q();
    assertEquals(200, visible.width);
    assertEquals(150, visible.height);
    assertEquals(Math.min(200 / 140.0, (150 - 50) / 190.0), GraphScaler.getBestFitScaleFactor(view), 1e-9);
  }
}
