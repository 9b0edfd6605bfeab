// Stand-in for the missing graph library: gives layouters the node hierarchy of a Graph2D as data
// providers (node id, parent node id, group node flag) and takes them away again, written from
// its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.grouping.GroupingKeys;
import org.calderio.graphml.h.DataProvider;

public class GroupLayoutConfigurator {
  private final Graph2D graph;
  private final Object[] keys = {GroupingKeys.NODE_ID_KEY, GroupingKeys.PARENT_NODE_ID_KEY, GroupingKeys.GROUP_NODE_KEY};
  private final DataProvider[] previous = new DataProvider[3];
  private boolean registered;

  public GroupLayoutConfigurator(Graph2D graph) {
    this.graph = graph;
  }

  /** Registers the providers of the graph's hierarchy manager (if it has one). */
  public void registerProviders() {
    HierarchyManager hm = graph.getHierarchyManager();
    if (hm == null || registered) {
      return;
    }
    DataProvider[] providers = {hm.getNodeIdDataProvider(), hm.getParentNodeIdDataProvider(), hm.getGroupNodeDataProvider()};
    for (int i = 0; i < keys.length; i++) {
      previous[i] = graph.getDataProvider(keys[i]);
      graph.addDataProvider(keys[i], providers[i]);
    }
    registered = true;
  }

  /** Removes the providers and puts back the ones they replaced. */
  public void restoreProviders() {
    if (!registered) {
      return;
    }
    for (int i = 0; i < keys.length; i++) {
      graph.removeDataProvider(keys[i]);
      if (previous[i] != null) {
        graph.addDataProvider(keys[i], previous[i]);
      }
      previous[i] = null;
    }
    registered = false;
  }
}
