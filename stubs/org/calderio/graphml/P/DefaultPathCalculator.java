// Stand-in for the missing graph library: default path calculator of configurable edge
// realizers (straight segments through the bends, clipped at the nodes), written from its callers.
package org.calderio.graphml.P;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

public class DefaultPathCalculator implements GenericEdgeRealizer.PathCalculator {
  public byte calculatePath(EdgeRealizer er, BendList bends, GeneralPath path, Point2D sourceClip, Point2D targetClip) {
    List<Point2D> pts = er.controlPoints();
    path.reset();
    path.moveTo(pts.get(0).getX(), pts.get(0).getY());
    for (int i = 1; i < pts.size(); i++) {
      path.lineTo(pts.get(i).getX(), pts.get(i).getY());
    }
    return EdgeRealizer.calculateClippingAndIntersection(er, path, path, sourceClip, targetClip);
  }
}
