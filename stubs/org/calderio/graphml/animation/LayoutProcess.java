// Stand-in for the missing graph library: one run of a layouter on the graph of a view, written
// from its callers.
package org.calderio.graphml.animation;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.label.NodeLayoutGraph;

public class LayoutProcess {
  public LayoutProcess(as view, V graph, NodeLayoutGraph layout) {
  }
}
