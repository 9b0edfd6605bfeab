// Stand-in for the missing graph library: a stage that runs its core layouter and then spreads edges joining the
// same two nodes, giving each a bend beside the middle of the straight line, written from its callers.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.i.m;

public class ParallelEdgeLayouter extends AbstractStage {

  /** Distance between two neighbouring parallel edges. */
  static final double EDGE_DISTANCE = 10.0;

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    doLayoutCore(graph);
    Map<List<p>, List<d>> bundles = new LinkedHashMap<List<p>, List<d>>();
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      d edge = ec.edge();
      p s = edge.source();
      p t = edge.target();
      if (s == t) {
        continue;
      }
      List<p> key = s.index() < t.index() ? List.of(s, t) : List.of(t, s);
      bundles.computeIfAbsent(key, k -> new ArrayList<d>()).add(edge);
    }
    for (Map.Entry<List<p>, List<d>> bundle : bundles.entrySet()) {
      List<d> edges = bundle.getValue();
      if (edges.size() < 2) {
        continue;
      }
      p first = bundle.getKey().get(0);
      m a = graph.getCenter(first);
      m b = graph.getCenter(bundle.getKey().get(1));
      double len = a.a(b);
      if (len == 0) {
        continue;
      }
      // unit normal of the line from the first to the second node
      double nx = -(b.y - a.y) / len;
      double ny = (b.x - a.x) / len;
      for (int i = 0; i < edges.size(); i++) {
        double offset = (i - (edges.size() - 1) / 2.0) * EDGE_DISTANCE;
        EdgeLayout l = graph.getEdgeLayout(edges.get(i));
        l.clearPoints();
        if (offset != 0) {
          l.addPoint((a.x + b.x) / 2 + nx * offset, (a.y + b.y) / 2 + ny * offset);
        }
      }
    }
  }
}
