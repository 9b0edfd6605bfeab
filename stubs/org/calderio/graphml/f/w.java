// Stand-in for the missing graph library: transitive edges, written from its callers.
package org.calderio.graphml.f;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Transitive edges: an edge (u,v) is transitive if v can also be reached from u along a path of
 * two or more edges, or if an earlier edge goes from u to v as well; self-loops are transitive.
 * Removing them keeps which nodes reach which (the transitive reduction of an acyclic graph).
 * Paths back through u are not followed; the result is meant for acyclic graphs.
 */
public final class w {

  private w() {
  }

  /** Removes the transitive edges from the graph. */
  public static void b(h graph) {
    f transitive = new f();
    b(graph, transitive);
    for (e c = transitive.edges(); c.ok(); c.next()) {
      graph.removeEdge(c.edge());
    }
  }

  /** Adds the transitive edges of the graph to the list. */
  public static void b(h graph, f transitive) {
    int n = graph.N();
    p[] byIndex = new p[n];
    for (q c = graph.nodes(); c.ok(); c.next()) {
      byIndex[c.node().index()] = c.node();
    }
    boolean[] far = new boolean[n];
    boolean[] expanded = new boolean[n];
    boolean[] direct = new boolean[n];
    int[] stack = new int[n];
    for (p u : byIndex) {
      java.util.Arrays.fill(far, false);
      java.util.Arrays.fill(expanded, false);
      expanded[u.index()] = true;
      int top = 0;
      for (e ec = u.outEdges(); ec.ok(); ec.next()) {
        int t = ec.edge().target().index();
        if (!expanded[t]) {
          expanded[t] = true;
          stack[top++] = t;
        }
      }
      while (top > 0) {
        p v = byIndex[stack[--top]];
        for (e ec = v.outEdges(); ec.ok(); ec.next()) {
          int t = ec.edge().target().index();
          far[t] = true;
          if (!expanded[t]) {
            expanded[t] = true;
            stack[top++] = t;
          }
        }
      }
      java.util.Arrays.fill(direct, false);
      for (e ec = u.outEdges(); ec.ok(); ec.next()) {
        d x = ec.edge();
        int t = x.target().index();
        if (x.isSelfLoop() || far[t] || direct[t]) {
          transitive.add(x);
        }
        direct[t] = true;
      }
    }
  }
}
