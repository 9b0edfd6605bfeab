// Stand-in for the missing graph library: one run of a layouter on the graph of a view, with the
// layout it computes, written from its callers.
package org.calderio.graphml.animation;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.label.NodeLayoutGraph;

public class LayoutProcess {
  private final as view;
  private final V graph;
  private final NodeLayoutGraph layout;

  public LayoutProcess(as view, V graph, NodeLayoutGraph layout) {
    this.view = view;
    this.graph = graph;
    this.layout = layout;
  }

  public as getView() {
    return view;
  }

  public V getGraph() {
    return graph;
  }

  public NodeLayoutGraph getLayout() {
    return layout;
  }
}
