// Stand-in for the missing graph library: line segment between two points, written from its callers.
package org.calderio.graphml.i;

public class LineSegment {

  final Point start;
  final Point end;

  public LineSegment(Point start, Point end) {
    this.start = start;
    this.end = end;
  }

  /** Whether the point lies on this segment (up to rounding). */
  public boolean contains(Point p) {
    if (!toLine().contains(p)) {
      return false;
    }
    double minX = Math.min(start.x, end.x) - 1e-6;
    double maxX = Math.max(start.x, end.x) + 1e-6;
    double minY = Math.min(start.y, end.y) - 1e-6;
    double maxY = Math.max(start.y, end.y) + 1e-6;
    return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY;
  }

  /** The line through this segment. */
  public InfiniteLine toLine() {
    return new InfiniteLine(start, end);
  }
}
