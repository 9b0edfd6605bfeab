// Stand-in for the missing graph library: immutable point used as animation target, written from
// its callers.
package org.calderio.graphml.N;

import org.calderio.graphml.i.Point;

public class AnimationPoint {
  public final double x;
  public final double y;

  private AnimationPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public static AnimationPoint create(double x, double y) {
    return new AnimationPoint(x, y);
  }

  public static AnimationPoint create(Point p) {
    return new AnimationPoint(p.x, p.y);
  }
}
