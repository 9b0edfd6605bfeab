// Stand-in for the missing graph library: edge betweenness centrality, written from its callers.
package org.calderio.graphml.algo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * Centrality indices.
 */
public final class Centrality {

  private Centrality() {
  }

  /**
   * Edge betweenness (Brandes): for each edge the sum over node pairs (s,t) of the share of
   * shortest s-t paths that use the edge. Without direction each unordered pair counts once.
   * @param result receives the value of each edge (setDouble)
   * @param lengths edge lengths (getDouble), null for length 1
   */
  public static void edgeBetweenness(Graph graph, DataMap result, boolean directed, DataProvider lengths) {
    int n = graph.nodeCount();
    Node[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    int maxEdge = 0;
    for (Edge x : edges) {
      maxEdge = Math.max(maxEdge, x.index());
    }
    double[] value = new double[maxEdge + 1];
    double[] sigma = new double[n];
    double[] dist = new double[n];
    double[] delta = new double[n];
    List<List<Edge>> predEdges = new ArrayList<>(n);
    for (int k = 0; k < n; k++) {
      predEdges.add(new ArrayList<>());
    }
    ArrayDeque<Node> order = new ArrayDeque<>();
    for (Node s : nodes) {
      Arrays.fill(sigma, 0);
      Arrays.fill(dist, Double.POSITIVE_INFINITY);
      Arrays.fill(delta, 0);
      for (List<Edge> l : predEdges) {
        l.clear();
      }
      order.clear();
      sigma[s.index()] = 1;
      dist[s.index()] = 0;
      if (lengths == null) {
        ArrayDeque<Node> queue = new ArrayDeque<>();
        queue.add(s);
        while (!queue.isEmpty()) {
          Node v = queue.poll();
          order.push(v);
          for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
            Edge x = ec.edge();
            Node w = x.opposite(v);
            if (w == v) {
              continue;
            }
            if (dist[w.index()] == Double.POSITIVE_INFINITY) {
              dist[w.index()] = dist[v.index()] + 1;
              queue.add(w);
            }
            if (dist[w.index()] == dist[v.index()] + 1) {
              sigma[w.index()] += sigma[v.index()];
              predEdges.get(w.index()).add(x);
            }
          }
        }
      } else {
        boolean[] done = new boolean[n];
        PriorityQueue<Object[]> heap = new PriorityQueue<>((u, v) -> Double.compare((Double) u[0], (Double) v[0]));
        heap.add(new Object[] {0.0, s});
        while (!heap.isEmpty()) {
          Object[] top = heap.poll();
          Node v = (Node) top[1];
          if (done[v.index()]) {
            continue;
          }
          done[v.index()] = true;
          order.push(v);
          for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
            Edge x = ec.edge();
            Node w = x.opposite(v);
            if (w == v || done[w.index()]) {
              continue;
            }
            double nd = dist[v.index()] + lengths.getDouble(x);
            if (nd < dist[w.index()]) {
              dist[w.index()] = nd;
              sigma[w.index()] = sigma[v.index()];
              predEdges.get(w.index()).clear();
              predEdges.get(w.index()).add(x);
              heap.add(new Object[] {nd, w});
            } else if (nd == dist[w.index()]) {
              sigma[w.index()] += sigma[v.index()];
              predEdges.get(w.index()).add(x);
            }
          }
        }
      }
      while (!order.isEmpty()) {
        Node w = order.pop();
        for (Edge x : predEdges.get(w.index())) {
          Node v = x.opposite(w);
          double share = sigma[v.index()] / sigma[w.index()] * (1 + delta[w.index()]);
          value[x.index()] += share;
          delta[v.index()] += share;
        }
      }
    }
    for (Edge x : edges) {
      result.setDouble(x, directed ? value[x.index()] : value[x.index()] / 2);
    }
  }
}
