// Stand-in for the missing graph library: rectangle that may be turned, given by its anchor (the lower left
// corner), its width and height and its up vector (from the anchor towards the upper left corner; (0, -1) for an
// unturned box in screen coordinates), written from its callers. Also reached as geom.PlacedBox.
package org.calderio.graphml.geom;

import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Rect;
import org.calderio.graphml.i.Size;

public class OrientedRectangle {

  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  private double upX = 0;
  private double upY = -1;

  public OrientedRectangle(double anchorX, double anchorY, double width, double height) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
  }

  public OrientedRectangle(Point anchor, Size size) {
    this(anchor.x, anchor.y, size.width, size.height);
  }

  public OrientedRectangle(OrientedRectangle other) {
    this(other.anchorX, other.anchorY, other.width, other.height);
    this.upX = other.upX;
    this.upY = other.upY;
  }

  // ----- anchor, size, orientation -----

  public Point getAnchor() {
    return new Point(anchorX, anchorY);
  }

  public double getAnchorX() {
    return anchorX;
  }

  public double getAnchorY() {
    return anchorY;
  }

  public void setAnchor(Point anchor) {
    setAnchor(anchor.x, anchor.y);
  }

  public void setAnchor(double x, double y) {
    anchorX = x;
    anchorY = y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public Size getSize() {
    return new Size(width, height);
  }

  public Size getExtent() {
    return getSize();
  }

  public void setSize(Size size) {
    setSize(size.width, size.height);
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getUpX() {
    return upX;
  }

  public double getUpY() {
    return upY;
  }

  public Vector2D getUpVector() {
    return new Vector2D(upX, upY);
  }

  /** Sets the up vector (made one long); the anchor stays. */
  public void setUpVector(double x, double y) {
    double len = Math.sqrt(x * x + y * y);
    if (len == 0) {
      throw new IllegalArgumentException("zero up vector");
    }
    upX = x / len;
    upY = y / len;
  }

  /** Angle in radians by which the box is turned (0 = up vector (0, -1), clockwise on screen). */
  public double getAngle() {
    return Math.atan2(upX, -upY);
  }

  /** Turns the box to the given angle in radians (see {@link #getAngle}), keeping its centre. */
  public void setAngle(double angle) {
    Point center = getCenter();
    upX = Math.sin(angle);
    upY = -Math.cos(angle);
    setCenter(center);
  }

  /**
   * Moves the anchor so that the centre is where it was under the given former up vector (call after
   * changing the up vector to turn the box about its centre).
   */
  public void compensateRotation(Vector2D oldUp) {
    double len = oldUp.length();
    double ux = oldUp.getX() / len;
    double uy = oldUp.getY() / len;
    // centre under the old up vector: anchor + h/2 * up + w/2 * right, right = (-uy, ux)
    double cx = anchorX + height / 2 * ux + width / 2 * -uy;
    double cy = anchorY + height / 2 * uy + width / 2 * ux;
    setCenter(cx, cy);
  }

  // ----- centre and moving -----

  public Point getCenter() {
    return new Point(anchorX + height / 2 * upX + width / 2 * -upY, anchorY + height / 2 * upY + width / 2 * upX);
  }

  /** Moves the box so that its centre is at (x, y). */
  public void setCenter(double x, double y) {
    Point c = getCenter();
    anchorX += x - c.x;
    anchorY += y - c.y;
  }

  public void setCenter(Point center) {
    setCenter(center.x, center.y);
  }

  public void setCenterPoint(Point center) {
    setCenter(center.x, center.y);
  }

  /** Moves the box by (dx, dy) and returns it. */
  public OrientedRectangle moveBy(double dx, double dy) {
    anchorX += dx;
    anchorY += dy;
    return this;
  }

  /** A copy moved by (dx, dy). */
  public OrientedRectangle translated(double dx, double dy) {
    return new OrientedRectangle(this).moveBy(dx, dy);
  }

  // ----- corners, bounds, intersection -----

  /** The corners: anchor, upper left, upper right, lower right. */
  public static Point[] getCorners(OrientedRectangle r) {
    double rx = -r.upY, ry = r.upX;
    Point a = new Point(r.anchorX, r.anchorY);
    Point b = new Point(r.anchorX + r.height * r.upX, r.anchorY + r.height * r.upY);
    Point c = new Point(b.x + r.width * rx, b.y + r.width * ry);
    Point d = new Point(r.anchorX + r.width * rx, r.anchorY + r.width * ry);
    return new Point[] {a, b, c, d};
  }

  /** Smallest axis-parallel rectangle holding the box. */
  public Rect getBounds() {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (Point c : getCorners(this)) {
      minX = Math.min(minX, c.x);
      minY = Math.min(minY, c.y);
      maxX = Math.max(maxX, c.x);
      maxY = Math.max(maxY, c.y);
    }
    return new Rect(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Whether the box and the rectangle overlap by more than {@code eps} (separating axis test on the
   * axes of both).
   */
  public static boolean intersects(OrientedRectangle box, Rect rect, double eps) {
    Point[] a = getCorners(box);
    Point[] b = {new Point(rect.x, rect.y), new Point(rect.x + rect.width, rect.y),
        new Point(rect.x + rect.width, rect.y + rect.height), new Point(rect.x, rect.y + rect.height)};
    double[][] axes = {{1, 0}, {0, 1}, {box.upX, box.upY}, {-box.upY, box.upX}};
    for (double[] axis : axes) {
      double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE;
      double minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
      for (Point pt : a) {
        double v = pt.x * axis[0] + pt.y * axis[1];
        minA = Math.min(minA, v);
        maxA = Math.max(maxA, v);
      }
      for (Point pt : b) {
        double v = pt.x * axis[0] + pt.y * axis[1];
        minB = Math.min(minB, v);
        maxB = Math.max(maxB, v);
      }
      if (maxA - eps <= minB || maxB - eps <= minA) {
        return false;
      }
    }
    return true;
  }

  public String toString() {
    return "OrientedRectangle[anchor=(" + anchorX + ", " + anchorY + "), " + width + " x " + height
        + ", up=(" + upX + ", " + upY + ")]";
  }
}
