// Stand-in for the missing graph library: geometry helpers (angle conversion, convex hull), written from its
// callers. Also reached as geom.AngleMath.
package org.calderio.graphml.geom;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;

public final class Geometry {

  private Geometry() {
  }

  public static double toRadians(double degrees) {
    return degrees * Math.PI / 180.0;
  }

  public static double toDegrees(double radians) {
    return radians * 180.0 / Math.PI;
  }

  /**
   * Convex hull of a list of points ({@link Point}), counter-clockwise in a y-up system starting at the
   * point with the smallest x (then y); points on the hull edges are left out.
   */
  public static ItemList convexHull(List<?> points) {
    List<Point> sorted = new ArrayList<Point>();
    for (Object o : points) {
      sorted.add((Point) o);
    }
    sorted.sort((a, b) -> a.x != b.x ? Double.compare(a.x, b.x) : Double.compare(a.y, b.y));
    ItemList hull = new ItemList();
    if (sorted.size() < 3) {
      for (Point pt : sorted) {
        hull.add(pt);
      }
      return hull;
    }
    Point[] chain = new Point[2 * sorted.size()];
    int k = 0;
    for (Point pt : sorted) {
      while (k >= 2 && cross(chain[k - 2], chain[k - 1], pt) <= 0) {
        k--;
      }
      chain[k++] = pt;
    }
    for (int i = sorted.size() - 2, lower = k + 1; i >= 0; i--) {
      Point pt = sorted.get(i);
      while (k >= lower && cross(chain[k - 2], chain[k - 1], pt) <= 0) {
        k--;
      }
      chain[k++] = pt;
    }
    for (int i = 0; i < k - 1; i++) {
      hull.add(chain[i]);
    }
    return hull;
  }

  private static double cross(Point o, Point a, Point b) {
    return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
  }
}
