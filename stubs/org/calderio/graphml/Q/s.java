// Stand-in for the missing graph library: configures the edge that stands for the edges of a
// closed folder node's content, written from its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;

public interface s {
  /** Called after the inter edge was created for the real edge. */
  void configure(V graph, d interEdge, d realEdge);
}
