// Stand-in for the missing graph library: structural tests of graphs, written from its callers.
package org.calderio.graphml.f;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Tests of graph structure.
 */
public final class GraphChecker {

  private GraphChecker() {
  }

  /** Whether the graph has no directed cycle (self-loops are cycles). */
  public static boolean isAcyclic(Graph graph) {
    int n = graph.nodeCount();
    int[] indeg = new int[n];
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      indeg[ec.edge().target().index()]++;
    }
    java.util.ArrayDeque<Node> queue = new java.util.ArrayDeque<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (indeg[c.node().index()] == 0) {
        queue.add(c.node());
      }
    }
    int removed = 0;
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      removed++;
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        if (--indeg[w.index()] == 0) {
          queue.add(w);
        }
      }
    }
    return removed == n;
  }

  /** Whether the graph has no self-loop. */
  public static boolean isSelfLoopFree(Graph graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        return false;
      }
    }
    return true;
  }

  /** Whether the graph has neither self-loops nor two edges from the same source to the same target. */
  public static boolean isSimple(Graph graph) {
    Set<Long> pairs = new HashSet<>();
    long n = graph.nodeCount();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge x = ec.edge();
      if (x.isSelfLoop() || !pairs.add(x.source().index() * n + x.target().index())) {
        return false;
      }
    }
    return true;
  }
}
