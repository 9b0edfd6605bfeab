// Stand-in for the missing graph library: 2D vector (mutable by normalize/scale), written from its callers.
// Also reached as geom.Vector2.
package org.calderio.graphml.geom;

import org.calderio.graphml.i.Point;

public class Vector2D {

  private double x;
  private double y;

  public Vector2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** The vector from {@code from} to {@code to}. */
  public Vector2D(Point from, Point to) {
    this(to.x - from.x, to.y - from.y);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double length() {
    return Math.sqrt(x * x + y * y);
  }

  /** Makes this vector one long; a zero vector stays zero. */
  public void normalize() {
    double len = length();
    if (len > 0) {
      x /= len;
      y /= len;
    }
  }

  public void scale(double factor) {
    x *= factor;
    y *= factor;
  }

  /** The point moved by the vector. */
  public static Point add(Point point, Vector2D v) {
    return new Point(point.x + v.x, point.y + v.y);
  }

  /** Angle in radians, in [0, 2 pi), by which {@code b} is turned from {@code a}. */
  public static double angle(Vector2D a, Vector2D b) {
    double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
    if (angle < 0) {
      angle += 2 * Math.PI;
    }
    return angle;
  }

  /** The vector turned by a right angle (x, y) -> (-y, x). */
  public static Vector2D orthogonal(Vector2D v) {
    return new Vector2D(-v.y, v.x);
  }

  public String toString() {
    return "<" + x + ", " + y + ">";
  }
}
