package org.calderio.graphml.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.junit.Test;

public class ConnectivityTest {

  /** Two triangles sharing node 2 (a bow tie) and the separate edge 5 - 6. */
  private static h bowTie(p[] v) {
    h graph = new h();
    for (int k = 0; k < v.length; k++) {
      v[k] = graph.createNode();
    }
    graph.createEdge(v[0], v[1]);
    graph.createEdge(v[1], v[2]);
    graph.createEdge(v[2], v[0]);
    graph.createEdge(v[2], v[3]);
    graph.createEdge(v[3], v[4]);
    graph.createEdge(v[4], v[2]);
    graph.createEdge(v[5], v[6]);
    return graph;
  }

  @Test
  public void componentsAndConnecting() {
    p[] v = new p[7];
    h graph = bowTie(v);
    r[] comps = i.a(graph);
    assertEquals(2, comps.length);
    assertEquals(5, comps[0].size());
    assertFalse(i.c(graph));
    f added = i.b(graph);
    assertEquals(1, added.size());
    assertTrue(i.c(graph));
  }

  @Test
  public void biconnectedComponentsAndArticulationNode() {
    p[] v = new p[7];
    h graph = bowTie(v);
    g comp = graph.createEdgeMap();
    org.calderio.graphml.h.s cut = graph.createNodeMap();
    assertEquals(3, i.a(graph, comp, cut));
    d[] e = graph.getEdgeArray();
    assertEquals(comp.getInt(e[0]), comp.getInt(e[2]));
    assertTrue(comp.getInt(e[0]) != comp.getInt(e[3]));
    assertTrue(cut.getBool(v[2]));
    assertFalse(cut.getBool(v[0]));
    assertEquals(3, i.d(graph).length);
  }

  @Test
  public void stronglyConnectedComponentsAndReachability() {
    h graph = new h();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    p z = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);
    graph.createEdge(c, z);
    assertEquals(2, i.f(graph).length);
    boolean[] reached = new boolean[4];
    i.a(graph, z, true, reached);
    assertFalse(reached[a.index()]);
    i.a(graph, z, false, reached);
    assertTrue(reached[a.index()]);
  }
}
