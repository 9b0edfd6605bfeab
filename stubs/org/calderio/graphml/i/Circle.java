// Stand-in for the missing graph library: circle (center a, radius b), written from its callers.
package org.calderio.graphml.i;

public class Circle {

  /** Center. */
  public final Point a;
  /** Radius. */
  public final double b;

  public Circle(Point center, double radius) {
    this.a = center;
    this.b = radius;
  }

  /**
   * The circle through three points (circumcircle); collinear points give an infinite radius.
   * Without p3 it is the circle with p1 and p2 at the ends of a diameter.
   */
  public Circle(Point p1, Point p2, Point p3) {
    if (p3 == null) {
      this.a = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
      this.b = this.a.distanceTo(p1);
      return;
    }
    double ax = p1.x, ay = p1.y, bx = p2.x, by = p2.y, cx = p3.x, cy = p3.y;
    double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
    double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
    double ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d;
    double uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d;
    this.a = new Point(ux, uy);
    this.b = this.a.distanceTo(p1);
  }

  /** The points where the line cuts this circle; null if it misses the circle. */
  public Point[] intersections(InfiniteLine line) {
    double dx = line.p2.x - line.p1.x;
    double dy = line.p2.y - line.p1.y;
    double fx = line.p1.x - a.x;
    double fy = line.p1.y - a.y;
    double qa = dx * dx + dy * dy;
    double qb = 2 * (fx * dx + fy * dy);
    double qc = fx * fx + fy * fy - b * b;
    double disc = qb * qb - 4 * qa * qc;
    if (qa == 0 || disc < 0) {
      return null;
    }
    double root = Math.sqrt(disc);
    double t1 = (-qb - root) / (2 * qa);
    double t2 = (-qb + root) / (2 * qa);
    Point c1 = new Point(line.p1.x + t1 * dx, line.p1.y + t1 * dy);
    if (disc == 0) {
      return new Point[] {c1};
    }
    return new Point[] {c1, new Point(line.p1.x + t2 * dx, line.p1.y + t2 * dy)};
  }
}
