// Stand-in for the library's node overlap remover (outside code not in this tree), written from its callers:
// pushes overlapping nodes apart along the axis of the smaller overlap until every two node boxes are at least
// the given distance apart (or a round limit is reached).
package org.calderio.graphml.u;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class OverlapRemover implements Layouter {

  static final int MAX_ROUNDS = 200;

  private final double distance;

  public OverlapRemover(double distance) {
    this.distance = distance;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    List<Node> nodes = new ArrayList<Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
    for (int round = 0; round < MAX_ROUNDS; round++) {
      boolean moved = false;
      for (int i = 0; i < nodes.size(); i++) {
        for (int j = i + 1; j < nodes.size(); j++) {
          moved |= separate(graph, nodes.get(i), nodes.get(j));
        }
      }
      if (!moved) {
        return;
      }
    }
  }

  /** Moves both nodes half the missing way apart; false if they are far enough apart. */
  private boolean separate(LayoutGraph graph, Node a, Node b) {
    double ax = graph.getCenterX(a), ay = graph.getCenterY(a);
    double bx = graph.getCenterX(b), by = graph.getCenterY(b);
    double needX = (graph.getWidth(a) + graph.getWidth(b)) / 2 + distance;
    double needY = (graph.getHeight(a) + graph.getHeight(b)) / 2 + distance;
    double overlapX = needX - Math.abs(bx - ax);
    double overlapY = needY - Math.abs(by - ay);
    if (overlapX <= 1e-9 || overlapY <= 1e-9) {
      return false;
    }
    if (overlapX <= overlapY) {
      double dir = bx >= ax ? 1 : -1;
      graph.setCenter(a, ax - dir * overlapX / 2, ay);
      graph.setCenter(b, bx + dir * overlapX / 2, by);
    } else {
      double dir = by >= ay ? 1 : -1;
      graph.setCenter(a, ax, ay - dir * overlapY / 2);
      graph.setCenter(b, bx, by + dir * overlapY / 2);
    }
    return true;
  }
}
