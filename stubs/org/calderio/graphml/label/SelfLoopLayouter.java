// Stand-in for the missing graph library: a stage that runs its core layouter and then routes every self-loop
// as a small square loop at the upper right corner of its node, written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.i.Point;

public class SelfLoopLayouter extends AbstractStage {

  /** Distance of the loop from the node border. */
  static final double LOOP_DISTANCE = 10.0;

  public SelfLoopLayouter() {
  }

  public SelfLoopLayouter(Layouter coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!edge.isSelfLoop()) {
        continue;
      }
      NodeLayout n = graph.getNodeLayout(edge.source());
      double right = n.getX() + n.getWidth();
      double top = n.getY();
      double cx = n.getX() + n.getWidth() / 2;
      double cy = n.getY() + n.getHeight() / 2;
      EdgeLayout l = graph.getEdgeLayout(edge);
      l.setSourcePoint(new Point(n.getWidth() / 2, 0));
      l.setTargetPoint(new Point(0, -n.getHeight() / 2));
      l.clearPoints();
      l.addPoint(right + LOOP_DISTANCE, cy);
      l.addPoint(right + LOOP_DISTANCE, top - LOOP_DISTANCE);
      l.addPoint(cx, top - LOOP_DISTANCE);
    }
  }
}
