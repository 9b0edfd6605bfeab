// Stand-in for the missing graph library: lookup of the row layout data of nodes, written from its callers.
package org.calderio.graphml.grid;

import org.calderio.graphml.h.Node;

public interface NodeDataLookup {

  /** The data of the node. */
  NodeData getNodeData(Node node);
}
