// Stand-in for the missing graph library: immutable size (width, height), written from its callers.
package org.calderio.graphml.i;

public class Size {

  public final double width;
  public final double height;

  public Size(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public boolean equals(Object o) {
    return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
  }

  public int hashCode() {
    return Double.hashCode(width) * 31 + Double.hashCode(height);
  }

  public String toString() {
    return width + " x " + height;
  }
}
