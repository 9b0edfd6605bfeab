// Stand-in for the missing graph library: puts the nodes of a graph in an order (e.g. around a circle), written
// from its callers.
package org.calderio.graphml.sequencer;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeCursor;

public interface NodeSequencer {
  /** The nodes of the graph in the order of this sequencer. */
  NodeCursor orderNodes(Graph graph);
}
