// Stand-in for the missing graph library: a stage that runs its core layouter and then spreads edges joining the
// same two nodes, giving each a bend beside the middle of the straight line, written from its callers.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

public class ParallelEdgeLayouter extends AbstractStage {

  /** Distance between two neighbouring parallel edges. */
  static final double EDGE_DISTANCE = 10.0;

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    Map<List<Node>, List<Edge>> bundles = new LinkedHashMap<List<Node>, List<Edge>>();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node s = edge.source();
      Node t = edge.target();
      if (s == t) {
        continue;
      }
      List<Node> key = s.index() < t.index() ? List.of(s, t) : List.of(t, s);
      bundles.computeIfAbsent(key, k -> new ArrayList<Edge>()).add(edge);
    }
    for (Map.Entry<List<Node>, List<Edge>> bundle : bundles.entrySet()) {
      List<Edge> edges = bundle.getValue();
      if (edges.size() < 2) {
        continue;
      }
      Node first = bundle.getKey().get(0);
      Point a = graph.getCenter(first);
      Point b = graph.getCenter(bundle.getKey().get(1));
      double len = a.distanceTo(b);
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
