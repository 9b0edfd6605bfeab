// Stand-in for the missing graph library: structural tests of graphs, written from its callers.
package org.calderio.graphml.f;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Tests of graph structure.
 */
public final class h {

  private h() {
  }

  /** Whether the graph has no directed cycle (self-loops are cycles). */
  public static boolean a(org.calderio.graphml.h.h graph) {
    int n = graph.N();
    int[] indeg = new int[n];
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      indeg[ec.edge().target().index()]++;
    }
    java.util.ArrayDeque<p> queue = new java.util.ArrayDeque<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      if (indeg[c.node().index()] == 0) {
        queue.add(c.node());
      }
    }
    int removed = 0;
    while (!queue.isEmpty()) {
      p v = queue.poll();
      removed++;
      for (e ec = v.outEdges(); ec.ok(); ec.next()) {
        p w = ec.edge().target();
        if (--indeg[w.index()] == 0) {
          queue.add(w);
        }
      }
    }
    return removed == n;
  }

  /** Whether the graph has no self-loop. */
  public static boolean f(org.calderio.graphml.h.h graph) {
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        return false;
      }
    }
    return true;
  }

  /** Whether the graph has neither self-loops nor two edges from the same source to the same target. */
  public static boolean g(org.calderio.graphml.h.h graph) {
    Set<Long> pairs = new HashSet<>();
    long n = graph.N();
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      d x = ec.edge();
      if (x.isSelfLoop() || !pairs.add(x.source().index() * n + x.target().index())) {
        return false;
      }
    }
    return true;
  }
}
