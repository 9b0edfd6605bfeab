package org.calderio.graphml.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ShortestPathsTest {

  private static final double INF = Double.POSITIVE_INFINITY;

  // 0 -> 1 -> 2 -> 3 and the shortcut 0 -> 2; node 4 is isolated
  private final h graph = new h();
  private final p[] v = new p[5];
  private final d[] x = new d[4];

  public ShortestPathsTest() {
    for (int k = 0; k < v.length; k++) {
      v[k] = graph.createNode();
    }
    x[0] = graph.createEdge(v[0], v[1]);
    x[1] = graph.createEdge(v[1], v[2]);
    x[2] = graph.createEdge(v[0], v[2]);
    x[3] = graph.createEdge(v[2], v[3]);
  }

  @Test
  public void hopDistancesIgnoreOrFollowDirection() {
    double[] dist = new double[5];
    s.a(graph, v[3], false, dist);
    assertArrayEquals(new double[] {2, 2, 1, 0, INF}, dist, 0);
    s.a(graph, v[3], true, dist);
    assertArrayEquals(new double[] {INF, INF, INF, 0, INF}, dist, 0);
  }

  @Test
  public void dijkstraTakesTheCheaperDetourAndBuildsThePath() {
    double[] cost = {1, 1, 5, 1};
    double[] dist = new double[5];
    d[] pred = new d[5];
    s.c(graph, v[0], true, cost, dist, pred);
    assertArrayEquals(new double[] {0, 1, 2, 3, INF}, dist, 0);
    assertSame(x[1], pred[v[2].index()]);
    assertEquals(Arrays.asList(v[0], v[1], v[2], v[3]), s.constructNodePath(v[0], v[3], pred));
    assertTrue(s.constructNodePath(v[0], v[4], pred).isEmpty());
  }

  @Test
  public void bellmanFordUsesNegativeCostsAndReportsNegativeCycles() {
    double[] dist = new double[5];
    assertTrue(s.b(graph, v[0], true, new double[] {1, 1, -1, 1}, dist));
    assertArrayEquals(new double[] {0, 1, -1, 0, INF}, dist, 0);
    graph.createEdge(v[3], v[0]);
    assertFalse(s.b(graph, v[0], true, new double[] {1, 1, -1, 1, -1}, dist));
  }

  @Test
  public void allPairsFillsRowsByNodeIndex() {
    double[][] dist = new double[5][5];
    assertTrue(s.a(graph, false, s.a(graph), dist));
    assertEquals(2, dist[v[0].index()][v[3].index()], 0);
    assertEquals(INF, dist[v[4].index()][v[1].index()], 0);
    assertFalse(s.a(graph, false, new double[] {1, -1, 1, 1}, dist));
  }
}
