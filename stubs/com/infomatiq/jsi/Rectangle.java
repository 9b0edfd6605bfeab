// Stand-in for the missing spatial index library (com.infomatiq.jsi): axis-parallel rectangle,
// written from its callers in this tree.
package com.infomatiq.jsi;

/**
 * Rectangle given by two opposite corners (in any order).
 */
public class Rectangle {

  public float minX;
  public float minY;
  public float maxX;
  public float maxY;

  public Rectangle(float x1, float y1, float x2, float y2) {
    minX = Math.min(x1, x2);
    minY = Math.min(y1, y2);
    maxX = Math.max(x1, x2);
    maxY = Math.max(y1, y2);
  }

  /** Whether the two rectangles share a point (borders included). */
  public boolean intersects(Rectangle r) {
    return minX <= r.maxX && r.minX <= maxX && minY <= r.maxY && r.minY <= maxY;
  }
}
