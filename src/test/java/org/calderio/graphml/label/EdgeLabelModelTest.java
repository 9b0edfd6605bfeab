/*
 * Checks where EdgeLabelModel places a 20x10 label on a straight edge between two 10x10 nodes. The
 * centred position must put the label on the middle of the part of the edge outside the nodes. A
 * side position at the source end must keep the model's default distance below the edge. place
 * builds a fresh graph for each call and passes the position as an Integer parameter.
 */
package org.calderio.graphml.label;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;
import org.junit.Test;

public class EdgeLabelModelTest {

  /** Two 10x10 nodes at (0,0) and (100,0) joined by a straight edge. */
  private static DefaultLayoutGraph graphWithEdge() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    graph.setLocation(a, 0, 0);
    graph.setLocation(b, 100, 0);
    graph.createEdge(a, b);
    return graph;
  }

  private static OrientedRectangle place(int position) {
    DefaultLayoutGraph graph = graphWithEdge();
    Edge edge = graph.firstEdge();
    return new EdgeLabelModel().createLabelLayout(new Size(20, 10), graph.getEdgeLayout(edge),
        graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), Integer.valueOf(position));
  }

  @Test
  public void centredLabelSitsOnTheMiddleOfTheVisibleEdge() {
    // the visible edge runs from x=10 (border of the source) to x=100 (border of the target)
    Point center = place(2).getCenter();
    // (10 + 100) / 2 = 55.
    assertEquals(55.0, center.x, 1e-9);
    // A 10x10 node at location (0,0) has its centre at (5,5), so the edge runs along y = 5.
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
