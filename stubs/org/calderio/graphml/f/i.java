// Stand-in for the missing graph library: connectivity (components, biconnected and strongly connected components, reachability), written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

/**
 * Connectivity of graphs. Components are node lists ({@link r}); biconnected components are
 * numbered per edge (self-loops get -1 and belong to none) or given as edge lists ({@link f}).
 */
public final class i {

  public i() {
  }

  /** The connected components (edges used in both directions), in node order of their first node; each lists its nodes in node order. */
  public static r[] a(h graph) {
    int n = graph.N();
    boolean[] seen = new boolean[n];
    List<r> result = new ArrayList<>();
    ArrayDeque<p> queue = new ArrayDeque<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p start = c.node();
      if (seen[start.index()]) {
        continue;
      }
      r comp = new r();
      seen[start.index()] = true;
      queue.add(start);
      while (!queue.isEmpty()) {
        p v = queue.poll();
        comp.add(v);
        for (e ec = v.edges(); ec.ok(); ec.next()) {
          p w = ec.edge().opposite(v);
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            queue.add(w);
          }
        }
      }
      comp.sort((x, y) -> ((p) x).index() - ((p) y).index());
      result.add(comp);
    }
    return result.toArray(new r[0]);
  }

  public static r[] connectedComponents(h graph) {
    return a(graph);
  }

  public static r[] getComponents(h graph) {
    return a(graph);
  }

  /** The groups of nodes laid out together: the connected components. */
  public static r[] getNodeGroups(h graph) {
    return a(graph);
  }

  /** Whether the graph is connected (graphs with at most one node are). */
  public static boolean c(h graph) {
    return graph.N() <= 1 || a(graph).length == 1;
  }

  /**
   * Connects the components by new edges, each from the first node of a component to the first
   * node of the next one.
   * @return the new edges
   */
  public static f b(h graph) {
    r[] comps = a(graph);
    f added = new f();
    for (int k = 1; k < comps.length; k++) {
      added.add(graph.createEdge(comps[k - 1].firstNode(), comps[k].firstNode()));
    }
    return added;
  }

  /** The edges of each component: per component the edges whose source lies in it. */
  public static f[] toEdgeLists(h graph, r[] components) {
    int[] compOf = new int[graph.N()];
    f[] lists = new f[components.length];
    for (int k = 0; k < components.length; k++) {
      lists[k] = new f();
      for (q c = components[k].nodes(); c.ok(); c.next()) {
        compOf[c.node().index()] = k;
      }
    }
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      d x = ec.edge();
      lists[compOf[x.source().index()]].add(x);
    }
    return lists;
  }

  /**
   * Marks the nodes reachable from the source.
   * @param reached filled per node index
   */
  public static void a(h graph, p source, boolean directed, boolean[] reached) {
    java.util.Arrays.fill(reached, 0, graph.N(), false);
    ArrayDeque<p> queue = new ArrayDeque<>();
    reached[source.index()] = true;
    queue.add(source);
    while (!queue.isEmpty()) {
      p v = queue.poll();
      for (e ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        p w = ec.edge().opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          queue.add(w);
        }
      }
    }
  }

  /** The strongly connected components (Tarjan). */
  public static r[] f(h graph) {
    int n = graph.N();
    p[] byIndex = new p[n];
    for (q c = graph.nodes(); c.ok(); c.next()) {
      byIndex[c.node().index()] = c.node();
    }
    int[] pre = new int[n];
    int[] low = new int[n];
    boolean[] onStack = new boolean[n];
    java.util.Arrays.fill(pre, -1);
    ArrayDeque<p> stack = new ArrayDeque<>();
    ArrayDeque<p> frames = new ArrayDeque<>();
    ArrayDeque<e> cursors = new ArrayDeque<>();
    List<r> result = new ArrayList<>();
    int time = 0;
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p root = c.node();
      if (pre[root.index()] >= 0) {
        continue;
      }
      pre[root.index()] = low[root.index()] = time++;
      stack.push(root);
      onStack[root.index()] = true;
      frames.push(root);
      cursors.push(root.outEdges());
      while (!frames.isEmpty()) {
        p v = frames.peek();
        e ec = cursors.peek();
        if (ec.ok()) {
          p w = ec.edge().target();
          ec.next();
          if (pre[w.index()] < 0) {
            pre[w.index()] = low[w.index()] = time++;
            stack.push(w);
            onStack[w.index()] = true;
            frames.push(w);
            cursors.push(w.outEdges());
          } else if (onStack[w.index()]) {
            low[v.index()] = Math.min(low[v.index()], pre[w.index()]);
          }
        } else {
          frames.pop();
          cursors.pop();
          if (!frames.isEmpty()) {
            p u = frames.peek();
            low[u.index()] = Math.min(low[u.index()], low[v.index()]);
          }
          if (low[v.index()] == pre[v.index()]) {
            r comp = new r();
            p w;
            do {
              w = stack.pop();
              onStack[w.index()] = false;
              comp.add(w);
            } while (w != v);
            result.add(comp);
          }
        }
      }
    }
    return result.toArray(new r[0]);
  }

  /** Numbers the biconnected components. @return their number */
  public static int a(h graph, g compMap) {
    return biconnected(graph, compMap, null);
  }

  /**
   * Numbers the biconnected components and marks the articulation nodes (cut vertices).
   * @return the number of biconnected components
   */
  public static int a(h graph, g compMap, org.calderio.graphml.h.s articulation) {
    return biconnected(graph, compMap, articulation);
  }

  /** The edges of each biconnected component, from the numbering of {@link #a(h, g)}. */
  public static f[] a(h graph, g compMap, int count) {
    f[] lists = new f[count];
    for (int k = 0; k < count; k++) {
      lists[k] = new f();
    }
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      int k = compMap.getInt(ec.edge());
      if (k >= 0) {
        lists[k].add(ec.edge());
      }
    }
    return lists;
  }

  /** The biconnected components as edge lists. */
  public static f[] d(h graph) {
    g map = graph.createEdgeMap();
    try {
      return a(graph, map, a(graph, map));
    } finally {
      graph.disposeEdgeMap(map);
    }
  }

  private static int biconnected(h graph, g compMap, org.calderio.graphml.h.s articulation) {
    int n = graph.N();
    int[] pre = new int[n];
    int[] low = new int[n];
    d[] parentEdge = new d[n];
    java.util.Arrays.fill(pre, -1);
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      compMap.setInt(ec.edge(), -1);
    }
    if (articulation != null) {
      for (q c = graph.nodes(); c.ok(); c.next()) {
        articulation.setBool(c.node(), false);
      }
    }
    ArrayDeque<d> edgeStack = new ArrayDeque<>();
    ArrayDeque<p> frames = new ArrayDeque<>();
    ArrayDeque<e> cursors = new ArrayDeque<>();
    int time = 0;
    int count = 0;
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p root = c.node();
      if (pre[root.index()] >= 0) {
        continue;
      }
      int rootChildren = 0;
      pre[root.index()] = low[root.index()] = time++;
      frames.push(root);
      cursors.push(root.edges());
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
            edgeStack.push(x);
            parentEdge[w.index()] = x;
            pre[w.index()] = low[w.index()] = time++;
            if (v == root) {
              rootChildren++;
            }
            frames.push(w);
            cursors.push(w.edges());
          } else if (pre[w.index()] < pre[v.index()]) {
            edgeStack.push(x);
            low[v.index()] = Math.min(low[v.index()], pre[w.index()]);
          }
        } else {
          frames.pop();
          cursors.pop();
          d pe = parentEdge[v.index()];
          if (pe != null) {
            p u = pe.opposite(v);
            low[u.index()] = Math.min(low[u.index()], low[v.index()]);
            if (low[v.index()] >= pre[u.index()]) {
              d y;
              do {
                y = edgeStack.pop();
                compMap.setInt(y, count);
              } while (y != pe);
              count++;
              if (articulation != null && u != root) {
                articulation.setBool(u, true);
              }
            }
          }
        }
      }
      if (articulation != null && rootChildren > 1) {
        articulation.setBool(root, true);
      }
    }
    return count;
  }
}
