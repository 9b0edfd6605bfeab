// Stand-in for the missing graph library: marks dummy nodes that split long edges, written from its callers.
package org.calderio.graphml.r;

import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

final class DummyNodeFactory {

  /** Value stored for a dummy node. */
  static final Object DUMMY = "DUMMY";

  private DummyNodeFactory() {
  }

  /** A new node map of the graph in which dummy nodes are marked with {@link #DUMMY}. */
  static NodeMap create(LayoutGraph graph) {
    return graph.createNodeMap();
  }
}
