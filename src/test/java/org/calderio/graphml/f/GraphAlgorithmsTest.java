package org.calderio.graphml.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.junit.Test;

public class GraphAlgorithmsTest {

  private static p[] nodes(h graph, int n) {
    p[] v = new p[n];
    for (int k = 0; k < n; k++) {
      v[k] = graph.createNode();
    }
    return v;
  }

  @Test
  public void maxFlowOfASmallNetwork() {
    h graph = new h();
    p[] v = nodes(graph, 4); // s, a, b, t
    int[][] arcs = {{0, 1, 3}, {0, 2, 2}, {1, 2, 1}, {1, 3, 2}, {2, 3, 3}};
    g cap = graph.createEdgeMap();
    for (int[] arc : arcs) {
      cap.setInt(graph.createEdge(v[arc[0]], v[arc[1]]), arc[2]);
    }
    g flow = graph.createEdgeMap();
    assertEquals(5, l.a(graph, v[0], v[3], cap, flow));
    d[] e = graph.getEdgeArray();
    assertEquals(3, flow.getInt(e[0]));
    assertEquals(3, flow.getInt(e[4]));
  }

  @Test
  public void bipartitionOfEvenAndOddCycles() {
    h graph = new h();
    p[] v = nodes(graph, 4);
    for (int k = 0; k < 4; k++) {
      graph.createEdge(v[k], v[(k + 1) % 4]);
    }
    org.calderio.graphml.h.s side = graph.createNodeMap();
    assertTrue(c.a(graph, side));
    assertNotEquals(side.getBool(v[0]), side.getBool(v[1]));
    assertEquals(side.getBool(v[0]), side.getBool(v[2]));
    graph.createEdge(v[0], v[2]);
    assertFalse(c.a(graph, side));
  }

  @Test
  public void acyclicLoopFreeAndSimple() {
    h graph = new h();
    p[] v = nodes(graph, 3);
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[1], v[2]);
    assertTrue(org.calderio.graphml.f.h.a(graph));
    assertTrue(org.calderio.graphml.f.h.g(graph));
    graph.createEdge(v[0], v[1]);
    assertFalse(org.calderio.graphml.f.h.g(graph));
    graph.createEdge(v[2], v[0]);
    assertFalse(org.calderio.graphml.f.h.a(graph));
    assertTrue(org.calderio.graphml.f.h.f(graph));
    graph.createEdge(v[1], v[1]);
    assertFalse(org.calderio.graphml.f.h.f(graph));
  }

  @Test
  public void treesCentersAndDirecting() {
    h graph = new h();
    p[] v = nodes(graph, 5); // path 0-1-2-3 with leaf 4 at node 1
    graph.createEdge(v[0], v[1]);
    d toward = graph.createEdge(v[2], v[1]);
    graph.createEdge(v[2], v[3]);
    graph.createEdge(v[1], v[4]);
    assertTrue(x.b(graph));
    assertSame(v[1], x.getWeightedCenterRoot(graph));
    p center = x.getCenterRoot(graph);
    assertTrue(center == v[1] || center == v[2]);
    f reversed = x.directTree(graph, v[0]);
    assertEquals(1, reversed.size());
    assertSame(toward, reversed.first());
    assertSame(v[2], toward.target());
    graph.createEdge(v[0], v[3]);
    assertFalse(x.b(graph));
    assertFalse(x.isForest(graph));
  }

  @Test
  public void transitiveEdgeIsRemoved() {
    h graph = new h();
    p[] v = nodes(graph, 3);
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[1], v[2]);
    d shortcut = graph.createEdge(v[0], v[2]);
    f transitive = new f();
    w.b(graph, transitive);
    assertEquals(Arrays.asList(shortcut), transitive);
    w.b(graph);
    assertEquals(2, graph.E());
    assertFalse(graph.contains(shortcut));
  }

  @Test
  public void stNumberingOfACycleWithChord() {
    h graph = new h();
    p[] v = nodes(graph, 5);
    d st = graph.createEdge(v[0], v[4]);
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[1], v[2]);
    graph.createEdge(v[2], v[3]);
    graph.createEdge(v[3], v[4]);
    graph.createEdge(v[1], v[3]);
    int[] number = new int[5];
    m.a(graph, number, st);
    assertEquals(0, number[v[0].index()]);
    assertEquals(4, number[v[4].index()]);
    int[] sorted = number.clone();
    Arrays.sort(sorted);
    assertArrayEquals(new int[] {0, 1, 2, 3, 4}, sorted);
    for (int k = 1; k < 4; k++) {
      boolean lower = false;
      boolean higher = false;
      for (org.calderio.graphml.h.q c = v[k].neighbors(); c.ok(); c.next()) {
        p u = c.node();
        lower |= number[u.index()] < number[v[k].index()];
        higher |= number[u.index()] > number[v[k].index()];
      }
      assertTrue(lower && higher);
    }
  }

  @Test
  public void neighborhoodLayers() {
    h graph = new h();
    p[] v = nodes(graph, 5);
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[2], v[1]);
    graph.createEdge(v[2], v[3]);
    r[] layers = b.a(graph, new r(v[1]));
    assertEquals(3, layers.length);
    assertEquals(2, layers[1].size());
    assertSame(v[3], layers[2].first());
  }
}
