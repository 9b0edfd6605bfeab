// Stand-in for the missing graph library: helpers of the radial routing, written from their callers.
package org.calderio.graphml.radial;

import org.calderio.graphml.i.Point;

final class RadialSupport {

  /** Offset by which the start of an edge is moved away from its port. */
  static final class RadialAnchor {
    final double dx;
    final double dy;

    RadialAnchor(double dx, double dy) {
      this.dx = dx;
      this.dy = dy;
    }
  }

  private RadialSupport() {
  }

  /** The point moved by the anchor offset; the point itself without an anchor. */
  static Point applyAnchor(RadialAnchor anchor, Point point) {
    return anchor == null ? point : new Point(point.x + anchor.dx, point.y + anchor.dy);
  }
}
