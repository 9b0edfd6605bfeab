// Stand-in for the missing graph library: a row of a layout grid, written from its callers. Its upper border is
// the computed position, y(), and its height the computed height.
package org.calderio.graphml.grid;

public class Row extends GridLine {

  public Row(int index) {
    super(index);
  }

  public double y() {
    return getComputedPosition();
  }

  public double height() {
    return getComputedHeight();
  }

  public void setY(double y) {
    setComputedPosition(y);
  }

  public void setHeight(double height) {
    setComputedHeight(height);
  }
}
