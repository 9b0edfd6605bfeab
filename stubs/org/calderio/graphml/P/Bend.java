// Stand-in for the missing graph library: bend (control point) of an edge realizer, written from
// its callers.
package org.calderio.graphml.P;

import org.calderio.graphml.h.Edge;

public class Bend {
  EdgeRealizer realizer;
  double x;
  double y;
  boolean selected;

  public Bend(EdgeRealizer realizer, double x, double y) {
    this.realizer = realizer;
    this.x = x;
    this.y = y;
  }

  /** The edge of the realizer this bend belongs to. */
  public Edge getEdge() {
    return realizer == null ? null : realizer.getEdge();
  }

  /** x coordinate. */
  public double getX() {
    return x;
  }

  /** y coordinate. */
  public double getY() {
    return y;
  }

  /** Moves the bend to (x, y). */
  public void setPosition(double x, double y) {
    this.x = x;
    this.y = y;
    changed();
  }

  /** Moves the bend by (dx, dy). */
  public void moveBy(double dx, double dy) {
    setPosition(x + dx, y + dy);
  }

  /** Whether (px, py) lies on the bend's handle. */
  public boolean contains(double px, double py) {
    return Math.abs(px - x) <= 3 && Math.abs(py - y) <= 3;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean s) {
    selected = s;
  }

  private void changed() {
    if (realizer != null) {
      realizer.setDirty();
    }
  }
}
