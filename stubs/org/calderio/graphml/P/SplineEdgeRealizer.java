// Stand-in for the missing graph library: edge realizer drawing a smooth spline through the
// bends (Catmull-Rom), written from its callers.
package org.calderio.graphml.P;

import java.awt.geom.Point2D;
import java.util.List;

public class SplineEdgeRealizer extends EdgeRealizer {

  public SplineEdgeRealizer() {
  }

  public SplineEdgeRealizer(EdgeRealizer o) {
    super(o);
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new SplineEdgeRealizer(r);
  }

  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    List<Point2D> p = controlPoints();
    path.reset();
    path.moveTo(p.get(0).getX(), p.get(0).getY());
    int n = p.size();
    for (int i = 0; i + 1 < n; i++) {
      Point2D p0 = p.get(Math.max(i - 1, 0));
      Point2D p1 = p.get(i);
      Point2D p2 = p.get(i + 1);
      Point2D p3 = p.get(Math.min(i + 2, n - 1));
      path.curveTo(p1.getX() + (p2.getX() - p0.getX()) / 6, p1.getY() + (p2.getY() - p0.getY()) / 6,
          p2.getX() - (p3.getX() - p1.getX()) / 6, p2.getY() - (p3.getY() - p1.getY()) / 6,
          p2.getX(), p2.getY());
    }
    return calculateClippingAndIntersection(this, path, path, sourceClip, targetClip);
  }
}
