// Stand-in for the missing graph library: maximum flow, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * Maximum flow in a directed graph with integer edge capacities (augmenting shortest paths,
 * Edmonds-Karp).
 */
public final class NetworkFlows {

  private NetworkFlows() {
  }

  /**
   * Computes a maximum flow from source to sink.
   * @param capacity capacity of each edge (getInt)
   * @param flow receives the flow on each edge (setInt)
   * @return the value of the flow
   */
  public static int computeMaxFlow(Graph graph, Node source, Node sink, DataProvider capacity, EdgeMap flow) {
    int n = graph.nodeCount();
    Edge[] edges = graph.getEdgeArray();
    int m = edges.length;
    int[] cap = new int[m];
    int[] f = new int[m];
    int[] edgeIndex = new int[graph.edgeCount() == 0 ? 0 : maxIndex(edges) + 1];
    for (int k = 0; k < m; k++) {
      cap[k] = capacity.getInt(edges[k]);
      edgeIndex[edges[k].index()] = k;
    }
    int total = 0;
    if (source != sink) {
      Edge[] via = new Edge[n];
      boolean[] forward = new boolean[n];
      boolean[] seen = new boolean[n];
      ArrayDeque<Node> queue = new ArrayDeque<>();
      while (true) {
        Arrays.fill(seen, false);
        Arrays.fill(via, null);
        queue.clear();
        seen[source.index()] = true;
        queue.add(source);
        while (!queue.isEmpty() && !seen[sink.index()]) {
          Node v = queue.poll();
          for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
            Edge x = ec.edge();
            Node w = x.target();
            int k = edgeIndex[x.index()];
            if (!seen[w.index()] && cap[k] - f[k] > 0) {
              seen[w.index()] = true;
              via[w.index()] = x;
              forward[w.index()] = true;
              queue.add(w);
            }
          }
          for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
            Edge x = ec.edge();
            Node w = x.source();
            int k = edgeIndex[x.index()];
            if (!seen[w.index()] && f[k] > 0) {
              seen[w.index()] = true;
              via[w.index()] = x;
              forward[w.index()] = false;
              queue.add(w);
            }
          }
        }
        if (!seen[sink.index()]) {
          break;
        }
        int delta = Integer.MAX_VALUE;
        for (Node v = sink; v != source; ) {
          Edge x = via[v.index()];
          int k = edgeIndex[x.index()];
          delta = Math.min(delta, forward[v.index()] ? cap[k] - f[k] : f[k]);
          v = forward[v.index()] ? x.source() : x.target();
        }
        for (Node v = sink; v != source; ) {
          Edge x = via[v.index()];
          int k = edgeIndex[x.index()];
          if (forward[v.index()]) {
            f[k] += delta;
            v = x.source();
          } else {
            f[k] -= delta;
            v = x.target();
          }
        }
        total += delta;
      }
    }
    for (int k = 0; k < m; k++) {
      flow.setInt(edges[k], f[k]);
    }
    return total;
  }

  private static int maxIndex(Edge[] edges) {
    int max = 0;
    for (Edge x : edges) {
      max = Math.max(max, x.index());
    }
    return max;
  }
}
