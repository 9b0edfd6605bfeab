// Stand-in for the missing graph library: port of an edge end, an offset from the centre of the
// node realizer, written from its callers.
package org.calderio.graphml.P;

public class Port {
  private double dx;
  private double dy;

  /** The port at the node centre. */
  public Port() {
    this(0, 0);
  }

  public Port(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /** Absolute x of the port on the given node realizer. */
  public double getAbsoluteX(NodeRealizer r) {
    return r.getCenterX() + dx;
  }

  /** Absolute y of the port on the given node realizer. */
  public double getAbsoluteY(NodeRealizer r) {
    return r.getCenterY() + dy;
  }

  /** Sets the offset from the node centre. */
  public void setOffsets(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /** Sets the x offset from the node centre. */
  public void setOffsetX(double dx) {
    this.dx = dx;
  }

  public double getOffsetX() {
    return dx;
  }

  public double getOffsetY() {
    return dy;
  }

  public double getX() {
    return dx;
  }

  public double getY() {
    return dy;
  }
}
