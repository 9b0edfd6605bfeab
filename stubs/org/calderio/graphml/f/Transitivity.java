// Stand-in for the missing graph library: transitive edges, written from its callers.
package org.calderio.graphml.f;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Transitive edges: an edge (u,v) is transitive if v can also be reached from u along a path of
 * two or more edges, or if an earlier edge goes from u to v as well; self-loops are transitive.
 * Removing them keeps which nodes reach which (the transitive reduction of an acyclic graph).
 * Paths back through u are not followed; the result is meant for acyclic graphs.
 */
public final class Transitivity {

  private Transitivity() {
  }

  /** Removes the transitive edges from the graph. */
  public static void removeTransitiveEdges(Graph graph) {
    EdgeList transitive = new EdgeList();
    findTransitiveEdges(graph, transitive);
    for (EdgeCursor c = transitive.edges(); c.ok(); c.next()) {
      graph.removeEdge(c.edge());
    }
  }

  /** Adds the transitive edges of the graph to the list. */
  public static void findTransitiveEdges(Graph graph, EdgeList transitive) {
    int n = graph.nodeCount();
    Node[] byIndex = new Node[n];
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      byIndex[c.node().index()] = c.node();
    }
    boolean[] far = new boolean[n];
    boolean[] expanded = new boolean[n];
    boolean[] direct = new boolean[n];
    int[] stack = new int[n];
    for (Node u : byIndex) {
      java.util.Arrays.fill(far, false);
      java.util.Arrays.fill(expanded, false);
      expanded[u.index()] = true;
      int top = 0;
      for (EdgeCursor ec = u.outEdges(); ec.ok(); ec.next()) {
        int t = ec.edge().target().index();
        if (!expanded[t]) {
          expanded[t] = true;
          stack[top++] = t;
        }
      }
      while (top > 0) {
        Node v = byIndex[stack[--top]];
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
          int t = ec.edge().target().index();
          far[t] = true;
          if (!expanded[t]) {
            expanded[t] = true;
            stack[top++] = t;
          }
        }
      }
      java.util.Arrays.fill(direct, false);
      for (EdgeCursor ec = u.outEdges(); ec.ok(); ec.next()) {
        Edge x = ec.edge();
        int t = x.target().index();
        if (x.isSelfLoop() || far[t] || direct[t]) {
          transitive.add(x);
        }
        direct[t] = true;
      }
    }
  }
}
