package org.calderio.graphml.algo;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class CentralityTest {

  @Test
  public void edgeBetweennessOfAPathWithAPendant() {
    // a - b - c, and d hanging at b
    h graph = new h();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    p dd = graph.createNode();
    d ab = graph.createEdge(a, b);
    d bc = graph.createEdge(b, c);
    d bd = graph.createEdge(b, dd);
    g result = graph.createEdgeMap();
    Centrality.edgeBetweenness(graph, result, false, null);
    // each edge to a leaf lies on the shortest paths from that leaf to the three other nodes
    assertEquals(3, result.getDouble(ab), 1e-9);
    assertEquals(3, result.getDouble(bc), 1e-9);
    Centrality.edgeBetweenness(graph, result, true, null);
    // directed: only a -> b, a -> c, a -> d use a -> b
    assertEquals(3, result.getDouble(ab), 1e-9);
    assertEquals(2, result.getDouble(bd), 1e-9);
  }
}
