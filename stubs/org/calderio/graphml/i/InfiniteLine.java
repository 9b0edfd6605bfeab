// Stand-in for the missing graph library: infinite line through two points, written from its callers.
package org.calderio.graphml.i;

public class InfiniteLine {

  private static final double EPS = 1e-9;

  /** A point on the line. */
  final Point p1;
  /** A second point on the line. */
  final Point p2;

  public InfiniteLine(Point p1, Point p2) {
    this.p1 = p1;
    this.p2 = p2;
  }

  /** Whether the point lies on the line (up to rounding). */
  public boolean contains(Point p) {
    double dx = p2.x - p1.x;
    double dy = p2.y - p1.y;
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0) {
      return p.distanceTo(p1) < 1e-6;
    }
    return Math.abs((p.x - p1.x) * dy - (p.y - p1.y) * dx) / len < 1e-6;
  }

  /** Intersection of two lines; null if they are parallel. */
  public static Point intersection(InfiniteLine l1, InfiniteLine l2) {
    double d1x = l1.p2.x - l1.p1.x;
    double d1y = l1.p2.y - l1.p1.y;
    double d2x = l2.p2.x - l2.p1.x;
    double d2y = l2.p2.y - l2.p1.y;
    double den = d1x * d2y - d1y * d2x;
    if (Math.abs(den) < EPS) {
      return null;
    }
    double t = ((l2.p1.x - l1.p1.x) * d2y - (l2.p1.y - l1.p1.y) * d2x) / den;
    return new Point(l1.p1.x + t * d1x, l1.p1.y + t * d1y);
  }
}
