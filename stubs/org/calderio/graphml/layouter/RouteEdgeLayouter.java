// Stand-in for the missing graph library: runs its core layouter for the edges only; node boxes are put back
// where they were afterwards. Written from its callers.
package org.calderio.graphml.layouter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.X;

public class RouteEdgeLayouter extends AbstractStage {

  public RouteEdgeLayouter(X coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    Map<p, double[]> boxes = new LinkedHashMap<p, double[]>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p n = nc.node();
      boxes.put(n, new double[] {graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n)});
    }
    doLayoutCore(graph);
    for (Map.Entry<p, double[]> entry : boxes.entrySet()) {
      double[] b = entry.getValue();
      graph.setSize(entry.getKey(), b[2], b[3]);
      graph.setLocation(entry.getKey(), b[0], b[1]);
    }
  }
}
