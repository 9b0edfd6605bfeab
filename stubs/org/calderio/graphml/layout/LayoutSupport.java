// Stand-in for the missing graph library: small queries of the layout helpers, written from their callers.
package org.calderio.graphml.layout;

import org.calderio.graphml.label.LayoutGraph;

final class LayoutSupport {

  private LayoutSupport() {
  }

  /** Whether the graph carries node ids and node references (both providers set). */
  static boolean hasNodeReferences(LayoutGraph graph) {
    return graph.getDataProvider(LayoutKeys.NODE_ID_KEY) != null
        && graph.getDataProvider(LayoutKeys.REFERENCED_NODE_KEY) != null;
  }
}
