// Stand-in for the missing graph library: helpers of the radial routing, written from their callers.
package org.calderio.graphml.radial;

import org.calderio.graphml.i.m;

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
  static m applyAnchor(RadialAnchor anchor, m point) {
    return anchor == null ? point : new m(point.x + anchor.dx, point.y + anchor.dy);
  }
}
