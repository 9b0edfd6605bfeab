// Stand-in for the missing graph library: key of the node grouping data provider, written from its callers.
package org.calderio.graphml.q;

import org.calderio.graphml.grouping.GroupingKeys;

public final class GroupingKey {

  /** get(node): the group the node belongs to. */
  public static final Object NODE_GROUP_KEY = GroupingKeys.PARENT_NODE_ID_KEY;

  private GroupingKey() {
  }
}
