package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.v;
import org.junit.Test;

public class GraphTransformTest {

  @Test
  public void translaterMovesNodesAndBends() {
    v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 100, 0);
    d edge = graph.createEdge(a, b);
    graph.getEdgeLayout(edge).addPoint(50, 40);

    new GraphTranslater(10, -5).doLayout(graph);

    assertEquals(10.0, graph.getCenterX(a), 1e-9);
    assertEquals(-5.0, graph.getCenterY(a), 1e-9);
    EdgeLayout l = graph.getEdgeLayout(edge);
    assertEquals(60.0, l.getPoint(0).x, 1e-9);
    assertEquals(35.0, l.getPoint(0).y, 1e-9);
  }

  @Test
  public void mirrorFlipsLeftAndRightInsideTheSameBoundingBox() {
    v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 100, 50);
    Rectangle before = graph.getBoundingBox();

    new GraphMirrorer(0).doLayout(graph);

    assertEquals(100.0, graph.getCenterX(a), 1e-9);
    assertEquals(0.0, graph.getCenterY(a), 1e-9);
    assertEquals(0.0, graph.getCenterX(b), 1e-9);
    assertEquals(before, graph.getBoundingBox());
  }

  @Test
  public void rotaterTurnsAboutTheCentreOfTheBoundingBox() {
    v graph = new v();
    p a = graph.createNode();
    p b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 100, 0);

    new GraphRotater(90.0).doLayout(graph);

    // centre (50, 0) stays; (0,0) goes to (50,-50) and (100,0) to (50,50)
    assertEquals(50.0, graph.getCenterX(a), 1e-9);
    assertEquals(-50.0, graph.getCenterY(a), 1e-9);
    assertEquals(50.0, graph.getCenterX(b), 1e-9);
    assertEquals(50.0, graph.getCenterY(b), 1e-9);
  }
}
