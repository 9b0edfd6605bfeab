// Stand-in for the missing graph library: the specification a radial port layouter works with, written from its
// callers (also reached as radial.LayoutContext). Its nested PortPlacement (also LayoutContext.Shape) is the box a
// port layouter places a node with its ports in.
package org.calderio.graphml.radial;

public class LayoutSpec {

  /** A node box: its bounds, its centre and the offset of the centre from the parent connection. */
  public static class PortPlacement {
    public double offsetX;
    public double offsetY;
    private double x;
    private double y;
    private double width;
    private double height;
    private double centerX;
    private double centerY;

    public void setBounds(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public double getWidth() {
      return width;
    }

    public double getHeight() {
      return height;
    }

    public void setCenter(double centerX, double centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
    }

    public double getCenterX() {
      return centerX;
    }

    public double getCenterY() {
      return centerY;
    }
  }
}
