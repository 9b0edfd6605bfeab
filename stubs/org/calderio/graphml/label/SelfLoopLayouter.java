// Stand-in for the missing graph library: a stage that runs its core layouter and then routes every self-loop
// as a small square loop at the upper right corner of its node, written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;

public class SelfLoopLayouter extends AbstractStage {

  /** Distance of the loop from the node border. */
  static final double LOOP_DISTANCE = 10.0;

  public SelfLoopLayouter() {
  }

  public SelfLoopLayouter(X coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    doLayoutCore(graph);
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      d edge = ec.edge();
      if (!edge.isSelfLoop()) {
        continue;
      }
      ac n = graph.getNodeLayout(edge.source());
      double right = n.getX() + n.getWidth();
      double top = n.getY();
      double cx = n.getX() + n.getWidth() / 2;
      double cy = n.getY() + n.getHeight() / 2;
      EdgeLayout l = graph.getEdgeLayout(edge);
      l.setSourcePoint(new org.calderio.graphml.i.m(n.getWidth() / 2, 0));
      l.setTargetPoint(new org.calderio.graphml.i.m(0, -n.getHeight() / 2));
      l.clearPoints();
      l.addPoint(right + LOOP_DISTANCE, cy);
      l.addPoint(right + LOOP_DISTANCE, top - LOOP_DISTANCE);
      l.addPoint(cx, top - LOOP_DISTANCE);
    }
  }
}
