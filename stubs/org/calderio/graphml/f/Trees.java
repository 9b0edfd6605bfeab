// Stand-in for the missing graph library: tree tests and tree helpers, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Trees, seen without edge directions: a tree is a connected graph without cycles, a forest a
 * graph without cycles.
 */
public final class Trees {

  private Trees() {
  }

  /** Whether the graph is a tree. */
  public static boolean isTree(Graph graph) {
    return graph.nodeCount() > 0 && graph.edgeCount() == graph.nodeCount() - 1 && GraphConnectivity.isConnected(graph);
  }

  /** Whether every component of the graph is a tree. */
  public static boolean isForest(Graph graph) {
    return graph.edgeCount() == graph.nodeCount() - GraphConnectivity.connectedComponents(graph).length;
  }

  /** A node without incoming edges, else the first node; null for an empty graph. */
  public static Node getRoot(Graph graph) {
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().inDegree() == 0) {
        return c.node();
      }
    }
    return graph.nodeCount() > 0 ? graph.firstNode() : null;
  }

  /** A center of the tree: a node of least eccentricity, found by removing leaves layer by layer. */
  public static Node getCenterRoot(Graph graph) {
    int n = graph.nodeCount();
    if (n == 0) {
      return null;
    }
    int[] degree = new int[n];
    ArrayDeque<Node> leaves = new ArrayDeque<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node v = c.node();
      degree[v.index()] = v.degree();
      if (degree[v.index()] <= 1) {
        leaves.add(v);
      }
    }
    int remaining = n;
    Node last = leaves.isEmpty() ? graph.firstNode() : leaves.peek();
    while (remaining > 2 && !leaves.isEmpty()) {
      int layer = leaves.size();
      remaining -= layer;
      for (int k = 0; k < layer; k++) {
        Node v = leaves.poll();
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (--degree[w.index()] == 1) {
            leaves.add(w);
          }
        }
      }
      if (!leaves.isEmpty()) {
        last = leaves.peek();
      }
    }
    return last;
  }

  /** A centroid of the tree: a node whose removal leaves parts of at most half the nodes. */
  public static Node getWeightedCenterRoot(Graph graph) {
    int n = graph.nodeCount();
    if (n == 0) {
      return null;
    }
    Node root = graph.firstNode();
    Node[] order = new Node[n];
    Node[] parent = new Node[n];
    boolean[] seen = new boolean[n];
    int size = 0;
    order[size++] = root;
    seen[root.index()] = true;
    for (int k = 0; k < size; k++) {
      Node v = order[k];
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          parent[w.index()] = v;
          order[size++] = w;
        }
      }
    }
    int[] sub = new int[n];
    int[] maxPart = new int[n];
    for (int k = size - 1; k >= 0; k--) {
      Node v = order[k];
      sub[v.index()] += 1;
      Node u = parent[v.index()];
      if (u != null) {
        sub[u.index()] += sub[v.index()];
        maxPart[u.index()] = Math.max(maxPart[u.index()], sub[v.index()]);
      }
    }
    Node best = root;
    int bestValue = Integer.MAX_VALUE;
    for (int k = 0; k < size; k++) {
      Node v = order[k];
      int value = Math.max(maxPart[v.index()], size - sub[v.index()]);
      if (value < bestValue) {
        bestValue = value;
        best = v;
      }
    }
    return best;
  }

  /**
   * Reverses the edges that point towards the root, so that all edges point away from it.
   * @return the reversed edges
   */
  public static EdgeList directTree(Graph graph, Node root) {
    EdgeList reversed = new EdgeList();
    boolean[] seen = new boolean[graph.nodeCount()];
    ArrayDeque<Node> queue = new ArrayDeque<>();
    seen[root.index()] = true;
    queue.add(root);
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      for (EdgeCursor c = new EdgeList(v.edges()).edges(); c.ok(); c.next()) {
        Edge x = c.edge();
        Node w = x.opposite(v);
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          if (x.target() != w) {
            graph.reverseEdge(x);
            reversed.add(x);
          }
          queue.add(w);
        }
      }
    }
    return reversed;
  }
}
