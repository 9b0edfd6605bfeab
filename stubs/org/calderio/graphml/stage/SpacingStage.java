// Stand-in for the missing graph library: a stage that enlarges every node by a margin on each side while its
// core layouter runs and restores the node sizes afterwards (centres kept), so the core keeps that much space
// around the nodes. Written from its callers.
package org.calderio.graphml.stage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.i.j;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.Q;

public class SpacingStage extends AbstractStage {

  private final double spacing;

  public SpacingStage(double spacing) {
    this.spacing = spacing;
  }

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    Map<p, j> sizes = new LinkedHashMap<p, j>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p n = nc.node();
      j size = graph.getSize(n);
      sizes.put(n, size);
      resize(graph, n, size.width + 2 * spacing, size.height + 2 * spacing);
    }
    try {
      doLayoutCore(graph);
    } finally {
      for (Map.Entry<p, j> entry : sizes.entrySet()) {
        resize(graph, entry.getKey(), entry.getValue().width, entry.getValue().height);
      }
    }
  }

  /** Changes the size of a node keeping its centre. */
  private static void resize(Q graph, p n, double width, double height) {
    double cx = graph.getCenterX(n);
    double cy = graph.getCenterY(n);
    graph.setSize(n, width, height);
    graph.setCenter(n, cx, cy);
  }
}
