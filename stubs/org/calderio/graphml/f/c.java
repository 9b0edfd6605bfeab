// Stand-in for the missing graph library: bipartition test, written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;

import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

/**
 * Bipartition test (edges used in both directions).
 */
public final class c {

  private c() {
  }

  /**
   * Whether the nodes can be split into two sides with every edge between the sides. The side
   * of each node goes into the map (true / false; the first node of each component is on the
   * true side).
   */
  public static boolean a(h graph, s side) {
    int n = graph.N();
    int[] color = new int[n];
    ArrayDeque<p> queue = new ArrayDeque<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      p start = c.node();
      if (color[start.index()] != 0) {
        continue;
      }
      color[start.index()] = 1;
      side.setBool(start, true);
      queue.add(start);
      while (!queue.isEmpty()) {
        p v = queue.poll();
        for (e ec = v.edges(); ec.ok(); ec.next()) {
          p w = ec.edge().opposite(v);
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
