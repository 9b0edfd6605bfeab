// Stand-in for the missing graph library: edge realizer drawing quadratic curves with the bends as
// control points; straightness 1 draws the control polygon, 0 the full curve, written from its
// callers.
package org.calderio.graphml.routing;

import java.awt.geom.Point2D;
import java.util.List;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.PolyLineEdgeRealizer;

public class QuadCurveEdgeRealizer extends PolyLineEdgeRealizer {
  private double straightness = 0.1;

  public QuadCurveEdgeRealizer() {
  }

  public QuadCurveEdgeRealizer(EdgeRealizer o) {
    super(o);
    if (o instanceof QuadCurveEdgeRealizer) {
      straightness = ((QuadCurveEdgeRealizer) o).straightness;
    }
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new QuadCurveEdgeRealizer(r);
  }

  public double getStraightness() {
    return straightness;
  }

  public void setStraightness(double s) {
    straightness = Math.max(0, Math.min(1, s));
    setDirty();
  }

  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    List<Point2D> p = controlPoints();
    path.reset();
    path.moveTo(p.get(0).getX(), p.get(0).getY());
    for (int i = 1; i + 1 < p.size(); i++) {
      Point2D c = p.get(i);
      Point2D prev = p.get(i - 1);
      Point2D next = p.get(i + 1);
      // the curve leaves the straight segments at a distance given by the straightness
      double f = 0.5 * straightness;
      double ax = c.getX() + (prev.getX() - c.getX()) * (0.5 - f);
      double ay = c.getY() + (prev.getY() - c.getY()) * (0.5 - f);
      double bx = c.getX() + (next.getX() - c.getX()) * (0.5 - f);
      double by = c.getY() + (next.getY() - c.getY()) * (0.5 - f);
      path.lineTo(ax, ay);
      path.quadTo(c.getX(), c.getY(), bx, by);
    }
    Point2D last = p.get(p.size() - 1);
    path.lineTo(last.getX(), last.getY());
    return calculateClippingAndIntersection(this, path, path, sourceClip, targetClip);
  }
}
