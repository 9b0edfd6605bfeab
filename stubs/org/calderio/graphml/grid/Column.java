// Stand-in for the missing graph library: a column of a layout grid, written from its callers. Its left border is
// the computed position, x(), and its width the computed width.
package org.calderio.graphml.grid;

public class Column extends GridLine {

  public Column(int index) {
    super(index);
  }

  public double x() {
    return getComputedPosition();
  }

  public double width() {
    return getComputedWidth();
  }

  public void setX(double x) {
    setComputedPosition(x);
  }

  public void setWidth(double width) {
    setComputedWidth(width);
  }
}
