// Stand-in for the missing graph library: shortest paths, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.PriorityQueue;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Shortest paths from one node or between all nodes. Distances are written into arrays indexed
 * by node index, edge costs are read from arrays indexed by edge index. Unreachable nodes get
 * {@link Double#POSITIVE_INFINITY}. With {@code directed} false edges are used in both
 * directions. Predecessor arrays hold, per node index, the last edge of a shortest path to the
 * node (null for the source and unreachable nodes).
 * <ul>
 * <li>{@code uniform}: every edge costs 1 (breadth first search)</li>
 * <li>{@code computeDistances}:
 * non-negative costs (Dijkstra)</li>
 * <li>{@code computeDistancesArbitraryCosts}: arbitrary costs (Bellman-Ford); false if a negative cycle is reachable</li>
 * <li>{@code computeAllPairsDistances}: all pairs; false if there is a negative cycle</li>
 * </ul>
 */
public final class ShortestPaths {

  private ShortestPaths() {
  }

  /** Costs 1.0 for every edge, indexed by edge index. */
  public static double[] uniformCosts(Graph graph) {
    double[] cost = new double[graph.edgeCount()];
    Arrays.fill(cost, 1.0);
    return cost;
  }

  /** Hop distances from the source. */
  public static void uniform(Graph graph, Node source, boolean directed, double[] dist) {
    uniform(graph, source, directed, dist, null);
  }

  /** Hop distances from the source, with the last edge of a shortest path to each node. */
  public static void uniform(Graph graph, Node source, boolean directed, double[] dist, Edge[] pred) {
    Arrays.fill(dist, 0, graph.nodeCount(), Double.POSITIVE_INFINITY);
    if (pred != null) {
      Arrays.fill(pred, 0, graph.nodeCount(), null);
    }
    ArrayDeque<Node> queue = new ArrayDeque<>();
    dist[source.index()] = 0;
    queue.add(source);
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      double dv = dist[v.index()];
      for (EdgeCursor c = directed ? v.outEdges() : v.edges(); c.ok(); c.next()) {
        Edge x = c.edge();
        Node w = x.opposite(v);
        if (dist[w.index()] == Double.POSITIVE_INFINITY) {
          dist[w.index()] = dv + 1;
          if (pred != null) {
            pred[w.index()] = x;
          }
          queue.add(w);
        }
      }
    }
  }

  /** The nodes of the path from source to target along the predecessor edges; empty if there is none. */
  public static NodeList constructNodePath(Node source, Node target, Edge[] pred) {
    ArrayList<Node> reversed = new ArrayList<>();
    Node v = target;
    while (v != source) {
      Edge x = pred[v.index()];
      if (x == null) {
        return new NodeList();
      }
      reversed.add(v);
      v = x.opposite(v);
    }
    reversed.add(source);
    Collections.reverse(reversed);
    return new NodeList(reversed);
  }

  /** Distances for non-negative edge costs. */
  public static void computeDistances(Graph graph, Node source, boolean directed, double[] cost, double[] dist) {
    dijkstra(graph, source, directed, cost, dist, null);
  }

  /**
   * Shortest paths for non-negative edge costs read from the provider (getDouble); the
   * predecessor node and edge of each node go into the maps (null for the source and
   * unreachable nodes).
   */
  public static void computeShortestPathTree(Graph graph, Node source, boolean directed, DataProvider cost,
      NodeMap predNode, NodeMap predEdge) {
    Edge[] pred = new Edge[graph.nodeCount()];
    double[] dist = new double[graph.nodeCount()];
    double[] costs = new double[maxEdgeIndex(graph) + 1];
    for (Edge x : graph.getEdgeArray()) {
      costs[x.index()] = cost.getDouble(x);
    }
    dijkstra(graph, source, directed, costs, dist, pred);
    for (Node v : graph.getNodeArray()) {
      Edge x = pred[v.index()];
      predEdge.set(v, x);
      predNode.set(v, x == null ? null : x.opposite(v));
    }
  }

  private static int maxEdgeIndex(Graph graph) {
    int max = -1;
    for (Edge x : graph.getEdgeArray()) {
      max = Math.max(max, x.index());
    }
    return max;
  }

  /** Distances for non-negative edge costs, with the last edge of a shortest path to each node. */
  public static void computeDistances(Graph graph, Node source, boolean directed, double[] cost, double[] dist, Edge[] pred) {
    dijkstra(graph, source, directed, cost, dist, pred);
  }

  private static void dijkstra(Graph graph, Node source, boolean directed, double[] cost, double[] dist, Edge[] pred) {
    int n = graph.nodeCount();
    Arrays.fill(dist, 0, n, Double.POSITIVE_INFINITY);
    if (pred != null) {
      Arrays.fill(pred, 0, n, null);
    }
    boolean[] done = new boolean[n];
    PriorityQueue<double[]> heap = new PriorityQueue<>((u, v) -> Double.compare(u[0], v[0]));
    Node[] nodes = graph.getNodeArray();
    Node[] byIndex = new Node[n];
    for (Node v : nodes) {
      byIndex[v.index()] = v;
    }
    dist[source.index()] = 0;
    heap.add(new double[] {0, source.index()});
    while (!heap.isEmpty()) {
      double[] top = heap.poll();
      int vi = (int) top[1];
      if (done[vi]) {
        continue;
      }
      done[vi] = true;
      Node v = byIndex[vi];
      for (EdgeCursor c = directed ? v.outEdges() : v.edges(); c.ok(); c.next()) {
        Edge x = c.edge();
        Node w = x.opposite(v);
        double nd = dist[vi] + cost[x.index()];
        if (nd < dist[w.index()]) {
          dist[w.index()] = nd;
          if (pred != null) {
            pred[w.index()] = x;
          }
          heap.add(new double[] {nd, w.index()});
        }
      }
    }
  }

  /** Distances for arbitrary edge costs; false if a negative cycle is reachable from the source. */
  public static boolean computeDistancesArbitraryCosts(Graph graph, Node source, boolean directed, double[] cost, double[] dist) {
    return bellmanFord(graph, source, directed, cost, dist, null);
  }

  /** As {@link #computeDistancesArbitraryCosts(Graph, Node, boolean, double[], double[])}, with the last edge of a shortest path to each node. */
  public static boolean computeDistancesArbitraryCosts(Graph graph, Node source, boolean directed, double[] cost, double[] dist, Edge[] pred) {
    return bellmanFord(graph, source, directed, cost, dist, pred);
  }

  private static boolean bellmanFord(Graph graph, Node source, boolean directed, double[] cost, double[] dist, Edge[] pred) {
    int n = graph.nodeCount();
    Arrays.fill(dist, 0, n, Double.POSITIVE_INFINITY);
    if (pred != null) {
      Arrays.fill(pred, 0, n, null);
    }
    dist[source.index()] = 0;
    Edge[] edges = graph.getEdgeArray();
    for (int round = 0; round < n; round++) {
      boolean changed = false;
      for (Edge x : edges) {
        changed |= relax(x, x.source(), x.target(), cost, dist, pred);
        if (!directed) {
          changed |= relax(x, x.target(), x.source(), cost, dist, pred);
        }
      }
      if (!changed) {
        return true;
      }
    }
    return false;
  }

  private static boolean relax(Edge x, Node from, Node to, double[] cost, double[] dist, Edge[] pred) {
    double df = dist[from.index()];
    if (df != Double.POSITIVE_INFINITY && df + cost[x.index()] < dist[to.index()]) {
      dist[to.index()] = df + cost[x.index()];
      if (pred != null) {
        pred[to.index()] = x;
      }
      return true;
    }
    return false;
  }

  /**
   * Distances between all pairs of nodes, row and column by node index.
   * @return false if the graph has a negative cycle
   */
  public static boolean computeAllPairsDistances(Graph graph, boolean directed, double[] cost, double[][] dist) {
    boolean nonNegative = true;
    for (Edge x : graph.getEdgeArray()) {
      if (cost[x.index()] < 0) {
        nonNegative = false;
        break;
      }
    }
    for (Node v : graph.getNodeArray()) {
      if (nonNegative) {
        dijkstra(graph, v, directed, cost, dist[v.index()], null);
      } else if (!bellmanFord(graph, v, directed, cost, dist[v.index()], null)) {
        return false;
      }
    }
    return true;
  }
}
