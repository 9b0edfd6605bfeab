// Stand-in for the missing graph library: rectangle that may be turned, given by its anchor (the lower left
// corner), its width and height and its up vector (from the anchor towards the upper left corner; (0, -1) for an
// unturned box in screen coordinates), written from its callers. Also reached as geom.PlacedBox.
package org.calderio.graphml.geom;

import org.calderio.graphml.i.j;
import org.calderio.graphml.i.m;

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

  public OrientedRectangle(m anchor, j size) {
    this(anchor.x, anchor.y, size.width, size.height);
  }

  public OrientedRectangle(OrientedRectangle other) {
    this(other.anchorX, other.anchorY, other.width, other.height);
    this.upX = other.upX;
    this.upY = other.upY;
  }

  // ----- anchor, size, orientation -----

  public m getAnchor() {
    return new m(anchorX, anchorY);
  }

  public double getAnchorX() {
    return anchorX;
  }

  public double getAnchorY() {
    return anchorY;
  }

  public void setAnchor(m anchor) {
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

  public j getSize() {
    return new j(width, height);
  }

  public j getExtent() {
    return getSize();
  }

  public void setSize(j size) {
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
    m center = getCenter();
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

  public m getCenter() {
    return new m(anchorX + height / 2 * upX + width / 2 * -upY, anchorY + height / 2 * upY + width / 2 * upX);
  }

  /** Moves the box so that its centre is at (x, y). */
  public void setCenter(double x, double y) {
    m c = getCenter();
    anchorX += x - c.x;
    anchorY += y - c.y;
  }

  public void setCenter(m center) {
    setCenter(center.x, center.y);
  }

  public void setCenterPoint(m center) {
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
  public static m[] getCorners(OrientedRectangle r) {
    double rx = -r.upY, ry = r.upX;
    m a = new m(r.anchorX, r.anchorY);
    m b = new m(r.anchorX + r.height * r.upX, r.anchorY + r.height * r.upY);
    m c = new m(b.x + r.width * rx, b.y + r.width * ry);
    m d = new m(r.anchorX + r.width * rx, r.anchorY + r.width * ry);
    return new m[] {a, b, c, d};
  }

  /** Smallest axis-parallel rectangle holding the box. */
  public org.calderio.graphml.i.p getBounds() {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (m c : getCorners(this)) {
      minX = Math.min(minX, c.x);
      minY = Math.min(minY, c.y);
      maxX = Math.max(maxX, c.x);
      maxY = Math.max(maxY, c.y);
    }
    return new org.calderio.graphml.i.p(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Whether the box and the rectangle overlap by more than {@code eps} (separating axis test on the
   * axes of both).
   */
  public static boolean intersects(OrientedRectangle box, org.calderio.graphml.i.p rect, double eps) {
    m[] a = getCorners(box);
    m[] b = {new m(rect.x, rect.y), new m(rect.x + rect.width, rect.y),
        new m(rect.x + rect.width, rect.y + rect.height), new m(rect.x, rect.y + rect.height)};
    double[][] axes = {{1, 0}, {0, 1}, {box.upX, box.upY}, {-box.upY, box.upX}};
    for (double[] axis : axes) {
      double minA = Double.MAX_VALUE, maxA = -Double.MAX_VALUE;
      double minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
      for (m pt : a) {
        double v = pt.x * axis[0] + pt.y * axis[1];
        minA = Math.min(minA, v);
        maxA = Math.max(maxA, v);
      }
      for (m pt : b) {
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
