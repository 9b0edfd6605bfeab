// Stand-in for the missing graph library: immutable point (double x, y), written from its callers.
package org.calderio.graphml.i;

public class m {

  /** The point (0, 0). */
  public static final m ORIGIN = new m(0, 0);

  /** x coordinate. */
  public final double x;
  /** y coordinate. */
  public final double y;

  public m() {
    this(0, 0);
  }

  public m(double x, double y) {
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
  public double a(m other) {
    return a(x, y, other.x, other.y);
  }

  /** Distance to the point (px, py). */
  public double a(double px, double py) {
    return a(x, y, px, py);
  }

  /** This point moved by (dx, dy). */
  public m b(double dx, double dy) {
    return new m(x + dx, y + dy);
  }

  public static double a(double x1, double y1, double x2, double y2) {
    double dx = x2 - x1;
    double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static double distance(m p, m q) {
    return p.a(q);
  }

  /** Sum of a point and an offset vector. */
  public static m add(m p, m offset) {
    return new m(p.x + offset.x, p.y + offset.y);
  }

  public static m midpoint(m p, m q) {
    return new m((p.x + q.x) / 2, (p.y + q.y) / 2);
  }

  public boolean equals(Object o) {
    if (!(o instanceof m)) {
      return false;
    }
    m other = (m) o;
    return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
  }

  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
