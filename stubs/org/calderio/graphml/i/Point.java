// Stand-in for the missing graph library: immutable point (double x, y), written from its callers.
package org.calderio.graphml.i;

public class Point {

  /** The point (0, 0). */
  public static final Point ORIGIN = new Point(0, 0);

  /** x coordinate. */
  public final double x;
  /** y coordinate. */
  public final double y;

  public Point() {
    this(0, 0);
  }

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /** Distance to the given point. */
  public double distanceTo(Point other) {
    return distance(x, y, other.x, other.y);
  }

  /** Distance to the point (px, py). */
  public double distanceTo(double px, double py) {
    return distance(x, y, px, py);
  }

  /** This point moved by (dx, dy). */
  public Point translated(double dx, double dy) {
    return new Point(x + dx, y + dy);
  }

  public static double distance(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static double distance(Point p, Point q) {
    return p.distanceTo(q);
  }

  /** Sum of a point and an offset vector. */
  public static Point add(Point p, Point offset) {
    return new Point(p.x + offset.x, p.y + offset.y);
  }

  public static Point midpoint(Point p, Point q) {
    return new Point((p.x + q.x) / 2, (p.y + q.y) / 2);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Point)) {
      return false;
    }
    Point other = (Point) o;
    return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
  }

  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
