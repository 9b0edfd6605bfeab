// Stand-in for the missing graph library: tree tests and tree helpers, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Trees, seen without edge directions: a tree is a connected graph without cycles, a forest a
 * graph without cycles.
 */
public final class x {

  private x() {
  }

  /** Whether the graph is a tree. */
  public static boolean b(h graph) {
    return graph.N() > 0 && graph.E() == graph.N() - 1 && i.c(graph);
  }

  public static boolean isTree(h graph) {
    return b(graph);
  }

  /** Whether every component of the graph is a tree. */
  public static boolean isForest(h graph) {
    return graph.E() == graph.N() - i.a(graph).length;
  }

  /** A node without incoming edges, else the first node; null for an empty graph. */
  public static p getRoot(h graph) {
    for (q c = graph.nodes(); c.ok(); c.next()) {
      if (c.node().inDegree() == 0) {
        return c.node();
      }
    }
    return graph.N() > 0 ? graph.firstNode() : null;
  }

  /** A center of the tree: a node of least eccentricity, found by removing leaves layer by layer. */
  public static p getCenterRoot(h graph) {
    int n = graph.N();
    if (n == 0) {
      return null;
    }
    int[] degree = new int[n];
    ArrayDeque<p> leaves = new ArrayDeque<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p v = c.node();
      degree[v.index()] = v.degree();
      if (degree[v.index()] <= 1) {
        leaves.add(v);
      }
    }
    int remaining = n;
    p last = leaves.isEmpty() ? graph.firstNode() : leaves.peek();
    while (remaining > 2 && !leaves.isEmpty()) {
      int layer = leaves.size();
      remaining -= layer;
      for (int k = 0; k < layer; k++) {
        p v = leaves.poll();
        for (e ec = v.edges(); ec.ok(); ec.next()) {
          p w = ec.edge().opposite(v);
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
  public static p getWeightedCenterRoot(h graph) {
    int n = graph.N();
    if (n == 0) {
      return null;
    }
    p root = graph.firstNode();
    p[] order = new p[n];
    p[] parent = new p[n];
    boolean[] seen = new boolean[n];
    int size = 0;
    order[size++] = root;
    seen[root.index()] = true;
    for (int k = 0; k < size; k++) {
      p v = order[k];
      for (e ec = v.edges(); ec.ok(); ec.next()) {
        p w = ec.edge().opposite(v);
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
      p v = order[k];
      sub[v.index()] += 1;
      p u = parent[v.index()];
      if (u != null) {
        sub[u.index()] += sub[v.index()];
        maxPart[u.index()] = Math.max(maxPart[u.index()], sub[v.index()]);
      }
    }
    p best = root;
    int bestValue = Integer.MAX_VALUE;
    for (int k = 0; k < size; k++) {
      p v = order[k];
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
  public static f directTree(h graph, p root) {
    f reversed = new f();
    boolean[] seen = new boolean[graph.N()];
    ArrayDeque<p> queue = new ArrayDeque<>();
    seen[root.index()] = true;
    queue.add(root);
    while (!queue.isEmpty()) {
      p v = queue.poll();
      for (e c = new f(v.edges()).edges(); c.ok(); c.next()) {
        d x = c.edge();
        p w = x.opposite(v);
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
