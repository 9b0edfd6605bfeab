// Stand-in for the missing graph library: line segment between two points, written from its callers.
package org.calderio.graphml.geom;

import org.calderio.graphml.i.Point;

public class LineSegment {

  private final Point start;
  private final Point end;

  public LineSegment(Point start, Point end) {
    this.start = start;
    this.end = end;
  }

  public Point getStart() {
    return start;
  }

  public Point getEnd() {
    return end;
  }

  public double length() {
    return start.distanceTo(end);
  }

  /** The vector from start to end. */
  public Vector2D toVector() {
    return new Vector2D(start, end);
  }

  /** The line through the segment. */
  public Line toLine() {
    return new Line(start, toVector());
  }
}
