// Stand-in for the missing graph library: the outline a port layouter draws for a node (the node's placement box and
// the paths a routing path draws from the node's centre out past its sides), written from its callers. As the
// RoutingContext of a routing path its box is the placement box and its (low, high) bound pair is the x and y of the
// path's current point, so each move of a bound adds a point to the path being drawn.
package org.calderio.graphml.radial;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.i.Point;

final class ShapePath implements RoutingContext {

  private final LayoutSpec.PortPlacement placement;
  private final List<Point> pending = new ArrayList<>();
  private final List<Point> written = new ArrayList<>();
  private Point end;
  private double x;
  private double y;
  private double minX;
  private double minY;
  private double maxX;
  private double maxY;

  /** STANDARD, the only mode, takes the node shape as the placement's bounds. */
  ShapePath(LayoutFlags.Mode mode, LayoutSpec.PortPlacement placement) {
    this.placement = placement;
    update();
    reset();
  }

  public double getMinX() {
    return minX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMaxY() {
    return maxY;
  }

  /** Moves the current point to (low, high) and adds it to the path being drawn (which starts at the point before). */
  public void setBounds(double low, double high) {
    if (pending.isEmpty()) {
      pending.add(new Point(x, y));
    }
    x = low;
    y = high;
    pending.add(new Point(x, y));
  }

  public double getLowBound() {
    return x;
  }

  public double getHighBound() {
    return y;
  }

  /** A shape path routes no edges. */
  public Router getRouter() {
    throw new UnsupportedOperationException("a ShapePath routes no edges");
  }

  /** Writes the path drawn since the last reset into the outline; its last point is where the node connects. */
  public void flush() {
    if (!pending.isEmpty()) {
      written.addAll(pending);
      end = pending.get(pending.size() - 1);
      pending.clear();
    }
  }

  /** Drops the path not yet written and puts the current point back on the node's centre. */
  public void reset() {
    pending.clear();
    x = placement.getCenterX();
    y = placement.getCenterY();
  }

  /** Sets the box to the placement's bounds grown by the written paths. */
  void update() {
    minX = placement.getX();
    minY = placement.getY();
    maxX = minX + placement.getWidth();
    maxY = minY + placement.getHeight();
    for (Point point : written) {
      minX = Math.min(minX, point.x);
      minY = Math.min(minY, point.y);
      maxX = Math.max(maxX, point.x);
      maxY = Math.max(maxY, point.y);
    }
  }

  /** Ends the outline: a path that was never finished is dropped. */
  void close() {
    reset();
  }

  /**
   * The outline as a placement: the box as of the last update, the node's centre, and as offset the centre's distance
   * from the end of the last written path (the placement's own offset when no path was written).
   */
  LayoutSpec.PortPlacement toShape() {
    LayoutSpec.PortPlacement shape = new LayoutSpec.PortPlacement();
    shape.setBounds(minX, minY, maxX - minX, maxY - minY);
    shape.setCenter(placement.getCenterX(), placement.getCenterY());
    shape.offsetX = end == null ? placement.offsetX : placement.getCenterX() - end.x;
    shape.offsetY = end == null ? placement.offsetY : placement.getCenterY() - end.y;
    return shape;
  }
}
