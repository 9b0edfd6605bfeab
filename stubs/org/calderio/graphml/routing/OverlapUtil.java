// Stand-in for the missing graph library: overlap of a rectangle and a turned box, written from its callers.
package org.calderio.graphml.routing;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Rect;

final class OverlapUtil {

  private OverlapUtil() {
  }

  /** Area shared by the rectangle and the box (the box polygon clipped at the rectangle). */
  static double overlap(Rect rect, OrientedRectangle box) {
    List<Point> poly = new ArrayList<Point>();
    for (Point corner : OrientedRectangle.getCorners(box)) {
      poly.add(corner);
    }
    poly = clip(poly, 0, rect.x, true);
    poly = clip(poly, 0, rect.x + rect.width, false);
    poly = clip(poly, 1, rect.y, true);
    poly = clip(poly, 1, rect.y + rect.height, false);
    double area = 0;
    for (int i = 0; i < poly.size(); i++) {
      Point a = poly.get(i);
      Point b = poly.get((i + 1) % poly.size());
      area += a.x * b.y - b.x * a.y;
    }
    return Math.abs(area) / 2;
  }

  /** Keeps the part of the polygon with coordinate (0 = x, 1 = y) above (or below) the limit. */
  private static List<Point> clip(List<Point> poly, int axis, double limit, boolean keepAbove) {
    List<Point> out = new ArrayList<Point>();
    for (int i = 0; i < poly.size(); i++) {
      Point a = poly.get(i);
      Point b = poly.get((i + 1) % poly.size());
      boolean aIn = inside(a, axis, limit, keepAbove);
      boolean bIn = inside(b, axis, limit, keepAbove);
      if (aIn) {
        out.add(a);
      }
      if (aIn != bIn) {
        double av = axis == 0 ? a.x : a.y;
        double bv = axis == 0 ? b.x : b.y;
        double t = (limit - av) / (bv - av);
        out.add(new Point(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y)));
      }
    }
    return out;
  }

  private static boolean inside(Point pt, int axis, double limit, boolean keepAbove) {
    double v = axis == 0 ? pt.x : pt.y;
    return keepAbove ? v >= limit : v <= limit;
  }
}
