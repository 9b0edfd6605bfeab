// Stand-in for the missing graph library: a row of a layout grid (upper border y and height), written from its callers.
package org.calderio.graphml.grid;

public class Row {

  private double y;
  private double height;

  public Row(double y, double height) {
    this.y = y;
    this.height = height;
  }

  public double y() {
    return y;
  }

  public double height() {
    return height;
  }

  public void setY(double y) {
    this.y = y;
  }

  public void setHeight(double height) {
    this.height = height;
  }
}
