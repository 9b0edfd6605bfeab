// Stand-in for the missing graph library: data provider keys of the layout helpers, written from their callers.
package org.calderio.graphml.layout;

import org.calderio.graphml.grouping.GroupingKeys;

final class LayoutKeys {

  /** get(node): an id of the node (same key as GroupingKeys.NODE_ID_KEY). */
  static final Object NODE_ID_KEY = GroupingKeys.NODE_ID_KEY;
  /** get(node): id of a node the node refers to (it is laid out as if joined to it by an edge). */
  static final Object REFERENCED_NODE_KEY = "org.calderio.graphml.layout.LayoutKeys.REFERENCED_NODE_KEY";
  /** get(node): insets (geom.Insets or java.awt.Insets) of a group node. */
  static final Object INSETS_KEY = "org.calderio.graphml.layout.LayoutKeys.INSETS_KEY";
  /** get(node): the minimum size (i.Size) of a group node. */
  static final Object MINIMUM_SIZE_KEY = "org.calderio.graphml.layout.LayoutKeys.MINIMUM_SIZE_KEY";

  private LayoutKeys() {
  }
}
