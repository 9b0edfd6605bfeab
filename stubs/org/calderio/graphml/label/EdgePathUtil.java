// Stand-in for the missing graph library: the visible path of an edge, written from its callers.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.geom.PointPath;
import org.calderio.graphml.i.Point;

public final class EdgePathUtil {

  private EdgePathUtil() {
  }

  /**
   * The path of the edge from its source port over its bends to its target port, with the first and
   * the last segment cut where they leave the source box and enter the target box, both boxes
   * enlarged by {@code distance} on every side. A segment that does not leave a box is kept whole.
   */
  public static PointPath computePath(EdgeLayout edge, NodeLayout source, NodeLayout target, double distance) {
    List<Point> points = new ArrayList<Point>();
    Point sp = edge.getSourcePoint();
    Point tp = edge.getTargetPoint();
    points.add(new Point(source.getX() + source.getWidth() / 2 + sp.x, source.getY() + source.getHeight() / 2 + sp.y));
    for (int i = 0; i < edge.pointCount(); i++) {
      points.add(edge.getPoint(i));
    }
    points.add(new Point(target.getX() + target.getWidth() / 2 + tp.x, target.getY() + target.getHeight() / 2 + tp.y));
    int last = points.size() - 1;
    Point start = exit(points.get(0), points.get(1), source, distance);
    Point end = exit(points.get(last), points.get(last - 1), target, distance);
    points.set(0, start);
    points.set(last, end);
    return new PointPath(points.toArray(new Point[0]));
  }

  /**
   * Where the segment from {@code inside} towards {@code towards} leaves the node box enlarged by
   * {@code distance}; {@code inside} itself if it is outside the box or the segment stays inside.
   */
  static Point exit(Point inside, Point towards, NodeLayout box, double distance) {
    double minX = box.getX() - distance, maxX = box.getX() + box.getWidth() + distance;
    double minY = box.getY() - distance, maxY = box.getY() + box.getHeight() + distance;
    if (inside.x < minX || inside.x > maxX || inside.y < minY || inside.y > maxY) {
      return inside;
    }
    double dx = towards.x - inside.x;
    double dy = towards.y - inside.y;
    double t = Double.MAX_VALUE;
    if (dx > 0) {
      t = Math.min(t, (maxX - inside.x) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (minX - inside.x) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (maxY - inside.y) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (minY - inside.y) / dy);
    }
    if (t >= 1 || t == Double.MAX_VALUE) {
      return inside;
    }
    return new Point(inside.x + t * dx, inside.y + t * dy);
  }
}
