package org.calderio.graphml.label;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.i.j;
import org.calderio.graphml.i.m;
import org.junit.Test;

public class EdgeLabelModelTest {

  /** Two 10x10 nodes at (0,0) and (100,0) joined by a straight edge. */
  private static v graphWithEdge() {
    v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    graph.setLocation(a, 0, 0);
    graph.setLocation(b, 100, 0);
    graph.createEdge(a, b);
    return graph;
  }

  private static OrientedRectangle place(int position) {
    v graph = graphWithEdge();
    d edge = graph.firstEdge();
    return new EdgeLabelModel().createLabelLayout(new j(20, 10), graph.getEdgeLayout(edge),
        graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), Integer.valueOf(position));
  }

  @Test
  public void centredLabelSitsOnTheMiddleOfTheVisibleEdge() {
    // the visible edge runs from x=10 (border of the source) to x=100 (border of the target)
    m center = place(2).getCenter();
    assertEquals(55.0, center.x, 1e-9);
    assertEquals(5.0, center.y, 1e-9);
  }

  @Test
  public void sideLabelKeepsTheModelDistanceFromTheEdge() {
    // position 8: at the source end, on side 1 (below a left-to-right edge); the default distance is 2
    OrientedRectangle box = place(8);
    assertEquals(10.0, box.getCenter().x, 1e-9);
    assertEquals(5.0 + 2.0, box.getBounds().y, 1e-9);
  }
}
