// Stand-in for the missing graph library: bipartition test, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Bipartition test (edges used in both directions).
 */
public final class Bipartitions {

  private Bipartitions() {
  }

  /**
   * Whether the nodes can be split into two sides with every edge between the sides. The side
   * of each node goes into the map (true / false; the first node of each component is on the
   * true side).
   */
  public static boolean isBipartite(Graph graph, NodeMap side) {
    int n = graph.nodeCount();
    int[] color = new int[n];
    ArrayDeque<Node> queue = new ArrayDeque<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node start = c.node();
      if (color[start.index()] != 0) {
        continue;
      }
      color[start.index()] = 1;
      side.setBool(start, true);
      queue.add(start);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (color[w.index()] == 0) {
            color[w.index()] = -color[v.index()];
            side.setBool(w, color[w.index()] > 0);
            queue.add(w);
          } else if (color[w.index()] == color[v.index()]) {
            return false;
          }
        }
      }
    }
    return true;
  }
}
