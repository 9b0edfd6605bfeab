// Stand-in for the missing graph library: a stage that enlarges every node by a margin on each side while its
// core layouter runs and restores the node sizes afterwards (centres kept), so the core keeps that much space
// around the nodes. Written from its callers.
package org.calderio.graphml.stage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;

public class SpacingStage extends AbstractStage {

  private final double spacing;

  public SpacingStage(double spacing) {
    this.spacing = spacing;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    Map<Node, Size> sizes = new LinkedHashMap<Node, Size>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Size size = graph.getSize(n);
      sizes.put(n, size);
      resize(graph, n, size.width + 2 * spacing, size.height + 2 * spacing);
    }
    try {
      doLayoutCore(graph);
    } finally {
      for (Map.Entry<Node, Size> entry : sizes.entrySet()) {
        resize(graph, entry.getKey(), entry.getValue().width, entry.getValue().height);
      }
    }
  }

  /** Changes the size of a node keeping its centre. */
  private static void resize(LayoutGraph graph, Node n, double width, double height) {
    double cx = graph.getCenterX(n);
    double cy = graph.getCenterY(n);
    graph.setSize(n, width, height);
    graph.setCenter(n, cx, cy);
  }
}
