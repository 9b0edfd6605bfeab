// Stand-in for the missing graph library: configures the edge that stands for the edges of a
// closed folder node's content, written from its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;

public interface InterEdgeConfigurator {
  /** Called after the inter edge was created for the real edge. */
  void configure(Graph2D graph, Edge interEdge, Edge realEdge);
}
