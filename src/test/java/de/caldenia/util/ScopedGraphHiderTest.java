/*
 * Hides node b inside try-with-resources and checks that closing the hider restores it. While b is
 * hidden, it and its two edges are gone and c's index drops by one. Afterwards all three nodes and
 * all three edges are back, including b's incoming edges.
 */
package de.caldenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class ScopedGraphHiderTest {

  @Test
  public void hiddenNodeTakesItsEdgesAndComesBackWithThem() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(c, b);
    graph.createEdge(a, c);
    try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
      hider.hide(b);
      assertEquals(2, graph.nodeCount());
      assertEquals(1, graph.edgeCount());
      // c moves from index 2 to 1 because b, which held index 1, is out of the graph.
      assertEquals(1, c.index());
    }
    assertEquals(3, graph.nodeCount());
    assertEquals(3, graph.edgeCount());
    assertTrue(graph.contains(b));
    // Both restored edges, a→b and c→b, point into b.
    assertEquals(2, b.inDegree());
    assertNotNull(a.getEdgeTo(b));
  }
}
