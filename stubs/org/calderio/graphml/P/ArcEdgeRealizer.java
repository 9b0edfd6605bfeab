// Stand-in for the missing graph library: edge realizer drawing an arc between the end points
// (height fixed or as a ratio of the distance), written from its callers.
package org.calderio.graphml.P;

import java.awt.geom.Point2D;
import java.util.List;

public class ArcEdgeRealizer extends EdgeRealizer {
  public static final byte FIXED_HEIGHT = 0;
  public static final byte FIXED_RATIO = 1;

  protected byte arcType = FIXED_RATIO;
  protected float height = 20;
  protected float ratio = 0.3f;

  public ArcEdgeRealizer() {
  }

  public ArcEdgeRealizer(EdgeRealizer o) {
    super(o);
    if (o instanceof ArcEdgeRealizer) {
      arcType = ((ArcEdgeRealizer) o).arcType;
      height = ((ArcEdgeRealizer) o).height;
      ratio = ((ArcEdgeRealizer) o).ratio;
    }
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new ArcEdgeRealizer(r);
  }

  public byte getArcType() { return arcType; }
  public void setArcType(byte t) { arcType = t; setDirty(); }
  public float getHeight() { return height; }
  public void setHeight(float h) { height = h; setDirty(); }
  public float getRatio() { return ratio; }
  public void setRatio(float r) { ratio = r; setDirty(); }

  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    List<Point2D> p = controlPoints();
    Point2D s = p.get(0);
    Point2D t = p.get(p.size() - 1);
    double dx = t.getX() - s.getX();
    double dy = t.getY() - s.getY();
    double len = Math.hypot(dx, dy);
    double hgt = arcType == FIXED_HEIGHT ? height : ratio * len;
    double mx = (s.getX() + t.getX()) / 2;
    double my = (s.getY() + t.getY()) / 2;
    double nx = len == 0 ? 0 : -dy / len;
    double ny = len == 0 ? 0 : dx / len;
    path.reset();
    path.moveTo(s.getX(), s.getY());
    // quadratic control point at twice the height puts the curve's apex at the height
    path.quadTo(mx + 2 * hgt * nx, my + 2 * hgt * ny, t.getX(), t.getY());
    return calculateClippingAndIntersection(this, path, path, sourceClip, targetClip);
  }
}
