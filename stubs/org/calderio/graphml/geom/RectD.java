// Stand-in for the missing graph library: rectangle given by its four sides, written from its callers.
package org.calderio.graphml.geom;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.i.Rect;

public class RectD {

  public final double left;
  public final double top;
  public final double right;
  public final double bottom;

  public RectD(double left, double top, double right, double bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /** The value as a RectD: a RectD itself, a Rectangle2D or an i.Rect; null for anything else. */
  public static RectD fromObject(Object value) {
    if (value instanceof RectD) {
      return (RectD) value;
    }
    if (value instanceof Rectangle2D) {
      Rectangle2D r = (Rectangle2D) value;
      return new RectD(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
    }
    if (value instanceof Rect) {
      Rect r = (Rect) value;
      return new RectD(r.x, r.y, r.x + r.width, r.y + r.height);
    }
    return null;
  }

  public String toString() {
    return "RectD[" + left + ", " + top + ", " + right + ", " + bottom + "]";
  }
}
