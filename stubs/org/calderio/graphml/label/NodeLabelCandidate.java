// Stand-in for the missing graph library: a candidate place of a node label, written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

public class NodeLabelCandidate extends PlacementContext {

  public NodeLabelCandidate(OrientedRectangle box, Object value, NodeLabelLayout label, boolean alwaysUse) {
    super(box, value, label, alwaysUse);
  }
}
