// Stand-in for the missing graph library: graph helpers, written from its callers.
package org.calderio.graphml.support;

import org.calderio.graphml.h.Graph;

public final class GraphUtils {
  private GraphUtils() {
  }

  /** Whether data providers can be registered on the graph (every graph keeps them by key). */
  public static boolean supportsProviders(Graph graph) {
    return graph != null;
  }
}
