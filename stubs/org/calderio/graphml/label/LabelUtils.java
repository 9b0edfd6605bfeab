// Stand-in for the missing graph library: helpers of the label models, written from their callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.geom.PointPath;

final class LabelUtils {

  private LabelUtils() {
  }

  /** Whether the box has a negative or undefined size or an undefined position. */
  static boolean hasInvalidBounds(OrientedRectangle box) {
    return !(box.getWidth() >= 0) || !(box.getHeight() >= 0) || Double.isNaN(box.getAnchorX())
        || Double.isNaN(box.getAnchorY());
  }

  /** The path of the edge outside the node boxes enlarged by {@code distance}. */
  static PointPath createBoundsInfo(EdgeLayout edge, NodeLayout source, NodeLayout target, double distance) {
    return EdgePathUtil.computePath(edge, source, target, distance);
  }
}
