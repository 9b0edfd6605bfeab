// Stand-in for the missing graph library: runs its core layouter for the edges only; node boxes are put back
// where they were afterwards. Written from its callers.
package org.calderio.graphml.layouter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

public class RouteEdgeLayouter extends AbstractStage {

  public RouteEdgeLayouter(Layouter coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    Map<Node, double[]> boxes = new LinkedHashMap<Node, double[]>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      boxes.put(n, new double[] {graph.getX(n), graph.getY(n), graph.getWidth(n), graph.getHeight(n)});
    }
    doLayoutCore(graph);
    for (Map.Entry<Node, double[]> entry : boxes.entrySet()) {
      double[] b = entry.getValue();
      graph.setSize(entry.getKey(), b[2], b[3]);
      graph.setLocation(entry.getKey(), b[0], b[1]);
    }
  }
}
