// Stand-in for the missing graph library: edge realizer drawing a cubic Bezier curve with the
// bends as control points, written from its callers.
package org.calderio.graphml.P;

import java.awt.geom.Point2D;
import java.util.List;

public class BezierEdgeRealizer extends EdgeRealizer {

  public BezierEdgeRealizer() {
  }

  public BezierEdgeRealizer(EdgeRealizer o) {
    super(o);
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new BezierEdgeRealizer(r);
  }

  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    List<Point2D> p = controlPoints();
    path.reset();
    path.moveTo(p.get(0).getX(), p.get(0).getY());
    int n = p.size();
    if (n == 2) {
      path.lineTo(p.get(1).getX(), p.get(1).getY());
    } else if (n == 3) {
      path.quadTo(p.get(1).getX(), p.get(1).getY(), p.get(2).getX(), p.get(2).getY());
    } else {
      // cubic pieces: two control points each, joined at the midpoints of the inner bends
      int i = 1;
      while (i + 2 < n) {
        Point2D c1 = p.get(i);
        Point2D c2 = p.get(i + 1);
        Point2D end = i + 3 < n
            ? new Point2D.Double((c2.getX() + p.get(i + 2).getX()) / 2, (c2.getY() + p.get(i + 2).getY()) / 2)
            : p.get(i + 2);
        path.curveTo(c1.getX(), c1.getY(), c2.getX(), c2.getY(), end.getX(), end.getY());
        i += 2;
      }
      if (i + 1 < n) {
        path.quadTo(p.get(i).getX(), p.get(i).getY(), p.get(n - 1).getX(), p.get(n - 1).getY());
      }
    }
    return calculateClippingAndIntersection(this, path, path, sourceClip, targetClip);
  }
}
