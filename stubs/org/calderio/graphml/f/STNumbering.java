// Stand-in for the missing graph library: st-numbering, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

/**
 * st-numbering of a biconnected graph (edges used in both directions).
 */
public final class STNumbering {

  private STNumbering() {
  }

  /**
   * Numbers the nodes 0..n-1 such that the source of the edge st gets 0, its target n-1, and
   * every other node has a neighbor with a smaller and one with a larger number (the graph must
   * be biconnected). Numbers are written per node index.
   */
  public static void computeSTNumbering(Graph graph, int[] number, Edge st) {
    int n = graph.nodeCount();
    Node s = st.source();
    Node t = st.target();
    int[] pre = new int[n];
    int[] lowPre = new int[n];
    Node[] low = new Node[n];
    Node[] parent = new Node[n];
    Edge[] parentEdge = new Edge[n];
    Node[] byPre = new Node[n];
    java.util.Arrays.fill(pre, -1);
    int time = 0;
    // depth first search from s whose first tree edge is st
    pre[s.index()] = time;
    byPre[time++] = s;
    low[s.index()] = s;
    lowPre[s.index()] = pre[s.index()];
    pre[t.index()] = time;
    byPre[time++] = t;
    parent[t.index()] = s;
    parentEdge[t.index()] = st;
    low[t.index()] = t;
    lowPre[t.index()] = pre[t.index()];
    ArrayDeque<Node> frames = new ArrayDeque<>();
    ArrayDeque<EdgeCursor> cursors = new ArrayDeque<>();
    frames.push(s);
    cursors.push(s.edges());
    frames.push(t);
    cursors.push(t.edges());
    while (!frames.isEmpty()) {
      Node v = frames.peek();
      EdgeCursor ec = cursors.peek();
      if (ec.ok()) {
        Edge x = ec.edge();
        ec.next();
        if (x.isSelfLoop() || x == parentEdge[v.index()]) {
          continue;
        }
        Node w = x.opposite(v);
        if (pre[w.index()] < 0) {
          pre[w.index()] = time;
          byPre[time++] = w;
          parent[w.index()] = v;
          parentEdge[w.index()] = x;
          low[w.index()] = w;
          lowPre[w.index()] = pre[w.index()];
          frames.push(w);
          cursors.push(w.edges());
        } else if (pre[w.index()] < lowPre[v.index()]) {
          low[v.index()] = w;
          lowPre[v.index()] = pre[w.index()];
        }
      } else {
        frames.pop();
        cursors.pop();
        Node u = parent[v.index()];
        if (u != null && lowPre[v.index()] < lowPre[u.index()]) {
          low[u.index()] = low[v.index()];
          lowPre[u.index()] = lowPre[v.index()];
        }
      }
    }
    // place the nodes in preorder into a list starting [s, t], before or after their parent
    int[] next = new int[n];
    int[] prev = new int[n];
    boolean[] minus = new boolean[n];
    java.util.Arrays.fill(next, -1);
    java.util.Arrays.fill(prev, -1);
    next[s.index()] = t.index();
    prev[t.index()] = s.index();
    minus[s.index()] = true;
    for (int k = 2; k < time; k++) {
      Node v = byPre[k];
      int vi = v.index();
      int pi = parent[vi].index();
      if (minus[low[vi].index()]) {
        // before the parent
        int b = prev[pi];
        prev[vi] = b;
        next[vi] = pi;
        prev[pi] = vi;
        if (b >= 0) {
          next[b] = vi;
        }
        minus[pi] = false;
      } else {
        // after the parent
        int a = next[pi];
        next[vi] = a;
        prev[vi] = pi;
        next[pi] = vi;
        if (a >= 0) {
          prev[a] = vi;
        }
        minus[pi] = true;
      }
    }
    int first = s.index();
    while (prev[first] >= 0) {
      first = prev[first];
    }
    int k = 0;
    for (int v = first; v >= 0; v = next[v]) {
      number[v] = k++;
    }
  }
}
