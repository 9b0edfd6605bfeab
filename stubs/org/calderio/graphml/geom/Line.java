// Stand-in for the missing graph library: infinite line through a point in a direction, written from its callers.
package org.calderio.graphml.geom;

import org.calderio.graphml.i.Point;

public class Line {

  final Point point;
  final Vector2D direction;

  public Line(Point point, Vector2D direction) {
    this.point = point;
    this.direction = direction;
  }

  /** Intersection point of two lines; null if they are parallel. */
  public static Point intersection(Line l1, Line l2) {
    double d1x = l1.direction.getX(), d1y = l1.direction.getY();
    double d2x = l2.direction.getX(), d2y = l2.direction.getY();
    double den = d1x * d2y - d1y * d2x;
    if (Math.abs(den) < 1e-12) {
      return null;
    }
    double t = ((l2.point.x - l1.point.x) * d2y - (l2.point.y - l1.point.y) * d2x) / den;
    return new Point(l1.point.x + t * d1x, l1.point.y + t * d1y);
  }
}
