// Stand-in for the missing graph library: neighborhood layers (breadth first search), written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;

/**
 * Breadth first search layers.
 */
public final class b {

  private b() {
  }

  /**
   * The layers around the start nodes (edges used in both directions): layer 0 holds the start
   * nodes, layer k the nodes at distance k. Only reachable nodes appear; there are no empty
   * layers.
   */
  public static r[] a(h graph, r start) {
    boolean[] seen = new boolean[graph.N()];
    List<r> layers = new ArrayList<>();
    r layer = new r();
    for (org.calderio.graphml.h.q c = start.nodes(); c.ok(); c.next()) {
      p v = c.node();
      if (!seen[v.index()]) {
        seen[v.index()] = true;
        layer.add(v);
      }
    }
    while (!layer.isEmpty()) {
      layers.add(layer);
      r next = new r();
      for (org.calderio.graphml.h.q c = layer.nodes(); c.ok(); c.next()) {
        p v = c.node();
        for (e ec = v.edges(); ec.ok(); ec.next()) {
          p w = ec.edge().opposite(v);
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            next.add(w);
          }
        }
      }
      layer = next;
    }
    return layers.toArray(new r[0]);
  }
}
