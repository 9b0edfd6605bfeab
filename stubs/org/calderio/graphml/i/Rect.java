// Stand-in for the missing graph library: immutable axis-parallel rectangle (x, y, width, height), written from its callers.
package org.calderio.graphml.i;

public class Rect {

  public final double x;
  public final double y;
  public final double width;
  public final double height;

  public Rect(double x, double y, double width, double height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /** Rectangle with the given upper left corner and size. */
  public Rect(Point location, Size size) {
    this(location.x, location.y, size.width, size.height);
  }

  /** Width. */
  public double getWidth() {
    return width;
  }

  /** Height. */
  public double getHeight() {
    return height;
  }

  /** x of the upper left corner. */
  public double getX() {
    return x;
  }

  /** y of the upper left corner. */
  public double getY() {
    return y;
  }

  public double getMaxX() {
    return x + width;
  }

  public double getMaxY() {
    return y + height;
  }

  /** Whether the two rectangles overlap (touching borders count). */
  public static boolean intersects(Rect r1, Rect r2) {
    return r1.x <= r2.x + r2.width && r2.x <= r1.x + r1.width
        && r1.y <= r2.y + r2.height && r2.y <= r1.y + r1.height;
  }

  public String toString() {
    return "[" + x + ", " + y + ", " + width + " x " + height + "]";
  }
}
