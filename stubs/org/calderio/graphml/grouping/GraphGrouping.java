// Stand-in for the missing graph library: the group structure of a layout graph as given by its grouping data
// providers (GroupingKeys.NODE_ID_KEY and PARENT_NODE_ID_KEY), written from its callers.
package org.calderio.graphml.grouping;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class GraphGrouping {

  private final DataProvider parentIds;
  private final Map<Object, Node> nodesById = new HashMap<Object, Node>();

  public GraphGrouping(LayoutGraph graph) {
    DataProvider ids = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
    parentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
    if (ids != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Object id = ids.get(nc.node());
        if (id != null) {
          nodesById.put(id, nc.node());
        }
      }
    }
  }

  /** Whether the graph carries node ids and parent ids. */
  public static boolean isGrouped(LayoutGraph graph) {
    return graph.getDataProvider(GroupingKeys.NODE_ID_KEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY) != null;
  }

  /** The group node the node belongs to; null at top level. */
  public Node getParent(Node node) {
    if (parentIds == null || node == null) {
      return null;
    }
    Object parentId = parentIds.get(node);
    return parentId == null ? null : nodesById.get(parentId);
  }
}
