// Stand-in for the missing graph library: immutable 2D vector, written from its callers.
package org.calderio.graphml.i;

public class Vector2D {

  public final double x;
  public final double y;

  public Vector2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** The vector from {@code from} to {@code to}. */
  public Vector2D(Point to, Point from) {
    this(to.x - from.x, to.y - from.y);
  }

  /**
   * Angle in radians, in [0, 2 pi), by which {@code v} is turned from {@code u}
   * (positive from the x axis towards the y axis).
   */
  public static double angle(Vector2D u, Vector2D v) {
    double angle = Math.atan2(v.y, v.x) - Math.atan2(u.y, u.x);
    if (angle < 0) {
      angle += 2 * Math.PI;
    }
    return angle;
  }

  public String toString() {
    return "<" + x + ", " + y + ">";
  }
}
