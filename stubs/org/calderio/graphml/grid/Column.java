// Stand-in for the missing graph library: a column of a layout grid (left border x and width), written from its callers.
package org.calderio.graphml.grid;

public class Column {

  private double x;
  private double width;

  public Column(double x, double width) {
    this.x = x;
    this.width = width;
  }

  public double x() {
    return x;
  }

  public double width() {
    return width;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setWidth(double width) {
    this.width = width;
  }
}
