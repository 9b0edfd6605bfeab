// Stand-in for the missing graph library: a placed label box of a node or an edge, with its preferred placement,
// written from its callers.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.OrientedRectangle;

public class Label {

  private final OrientedRectangle box;
  private byte placement;

  public Label(OrientedRectangle box) {
    this(box, (byte) 0);
  }

  public Label(OrientedRectangle box, byte placement) {
    this.box = box;
    this.placement = placement;
  }

  public OrientedRectangle getBox() {
    return box;
  }

  public OrientedRectangle getOrientedBox() {
    return box;
  }

  /** x of the axis-parallel bounds. */
  public double getX() {
    return box.getBounds().x;
  }

  public double getY() {
    return box.getBounds().y;
  }

  public double getWidth() {
    return box.getBounds().width;
  }

  public double getHeight() {
    return box.getBounds().height;
  }

  /** Moves the box so that its axis-parallel bounds start at (x, y). */
  public void setLocation(double x, double y) {
    box.moveBy(x - getX(), y - getY());
  }

  public int getPlacement() {
    return placement;
  }

  public void setPlacement(byte placement) {
    this.placement = placement;
  }
}
