// Stand-in for the missing graph library: st-numbering, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * st-numbering of a biconnected graph (edges used in both directions).
 */
public final class m {

  private m() {
  }

  /**
   * Numbers the nodes 0..n-1 such that the source of the edge st gets 0, its target n-1, and
   * every other node has a neighbor with a smaller and one with a larger number (the graph must
   * be biconnected). Numbers are written per node index.
   */
  public static void a(h graph, int[] number, d st) {
    int n = graph.N();
    p s = st.source();
    p t = st.target();
    int[] pre = new int[n];
    int[] lowPre = new int[n];
    p[] low = new p[n];
    p[] parent = new p[n];
    d[] parentEdge = new d[n];
    p[] byPre = new p[n];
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
    ArrayDeque<p> frames = new ArrayDeque<>();
    ArrayDeque<e> cursors = new ArrayDeque<>();
    frames.push(s);
    cursors.push(s.edges());
    frames.push(t);
    cursors.push(t.edges());
    while (!frames.isEmpty()) {
      p v = frames.peek();
      e ec = cursors.peek();
      if (ec.ok()) {
        d x = ec.edge();
        ec.next();
        if (x.isSelfLoop() || x == parentEdge[v.index()]) {
          continue;
        }
        p w = x.opposite(v);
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
        p u = parent[v.index()];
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
      p v = byPre[k];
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
