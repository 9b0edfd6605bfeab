/*
 * Exercises three layout stages on a DefaultLayoutGraph: GraphTranslater shifts node centres by
 * fixed offsets, GraphMirrorer with axis 0 mirrors left and right, and GraphRotater turns the
 * graph by 90 about the centre of its bounding box. Each test places one or two nodes by their
 * centres and checks one coordinate afterwards.
 */
package de.caldenia.visualization.geometry;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.DefaultLayoutGraph;
import org.junit.Test;

public class GraphTransformTest {

  @Test
  public void translaterMovesByItsOffsets() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    graph.setCenter(a, 0, 0);

    new GraphTranslater(10, -5).doLayout(graph);

    assertEquals(10.0, graph.getCenterX(a), 1e-9);
    assertEquals(-5.0, graph.getCenterY(a), 1e-9);
  }

  @Test
  public void mirrorOnAxisZeroFlipsLeftAndRight() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 100, 50);

    new GraphMirrorer(0).doLayout(graph);

    // Flipping about the box's middle line x = 50 takes a from 0 to 100.
    assertEquals(100.0, graph.getCenterX(a), 1e-9);
  }

  @Test
  public void rotaterTurnsAboutTheCentreOfTheBoundingBox() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 100, 0);

    new GraphRotater(90.0).doLayout(graph);

    // centre (50, 0) stays; (0,0) goes to (50,-50)
    assertEquals(-50.0, graph.getCenterY(a), 1e-9);
  }
}
