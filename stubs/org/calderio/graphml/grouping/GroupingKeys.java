// Stand-in for the missing graph library: data provider keys describing node groups, written from its callers.
package org.calderio.graphml.grouping;

public final class GroupingKeys {

  /** getBool(node): whether the node is a group node. */
  public static final Object GROUP_NODE_KEY = "org.calderio.graphml.grouping.GroupingKeys.GROUP_NODE_KEY";

  /** get(node): an id of the node, unique in the graph. */
  public static final Object NODE_ID_KEY = "org.calderio.graphml.grouping.GroupingKeys.NODE_ID_KEY";

  /** get(node): the id (NODE_ID_KEY) of the group node the node belongs to; null at top level. */
  public static final Object PARENT_NODE_ID_KEY = "org.calderio.graphml.grouping.GroupingKeys.PARENT_NODE_ID_KEY";

  private GroupingKeys() {
  }
}
