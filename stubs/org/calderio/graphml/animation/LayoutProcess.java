// Stand-in for the missing graph library: one run of a layouter on the graph of a view, written
// from its callers.
package org.calderio.graphml.animation;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.label.NodeLayoutGraph;

public class LayoutProcess {
  public LayoutProcess(Graph2DView view, Graph2D graph, NodeLayoutGraph layout) {
  }
}
