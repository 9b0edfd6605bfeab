// Stand-in for the missing graph library: polyline of points (for example the path of an edge), written from its
// callers. Also reached as geom.BoundsInfo.
package org.calderio.graphml.geom;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.i.Point;

public class PointPath {

  private final Point[] points;

  public PointPath(Point[] points) {
    this.points = points.clone();
  }

  public int pointCount() {
    return points.length;
  }

  public Point getFirst() {
    return points.length == 0 ? null : points[0];
  }

  public Point getLast() {
    return points.length == 0 ? null : points[points.length - 1];
  }

  public Point[] getPoints() {
    return points.clone();
  }

  public int segmentCount() {
    return Math.max(0, points.length - 1);
  }

  /** The segment from point index to point index + 1; null if there is none. */
  public LineSegment getSegment(int index) {
    if (index < 0 || index + 1 >= points.length) {
      return null;
    }
    return new LineSegment(points[index], points[index + 1]);
  }

  public LineSegmentCursor segments() {
    List<LineSegment> list = new ArrayList<LineSegment>();
    for (int i = 0; i + 1 < points.length; i++) {
      list.add(new LineSegment(points[i], points[i + 1]));
    }
    return new LineSegmentCursor(list);
  }
}
