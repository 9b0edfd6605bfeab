// Stand-in for the missing graph library: listener for changes of a node hierarchy (grouping,
// closing, opening), written from its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.h.Node;

public interface HierarchyListener {
  /** Called with the kind of change ("group", "parent", "close", "open", "convert") and the node. */
  void hierarchyChanged(String kind, Node node);
}
