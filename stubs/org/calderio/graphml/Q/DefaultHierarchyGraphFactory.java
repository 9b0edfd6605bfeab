// Stand-in for the missing graph library: factory of a hierarchy manager: holds the realizers
// given to new group nodes and folder nodes, written from its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.HierarchyGraphFactory;

public class DefaultHierarchyGraphFactory implements HierarchyGraphFactory {
  private NodeRealizer groupNodeRealizer = new GroupNodeRealizer();
  private NodeRealizer folderNodeRealizer = new GroupNodeRealizer(true);

  /** Realizer copied for new group nodes. */
  public NodeRealizer getDefaultGroupNodeRealizer() {
    return groupNodeRealizer;
  }

  public void setDefaultGroupNodeRealizer(NodeRealizer r) {
    groupNodeRealizer = r;
  }

  public void setDefaultFolderNodeRealizer(NodeRealizer r) {
    folderNodeRealizer = r;
  }
}
