// Stand-in for the missing graph library: immutable point used as animation target, written from
// its callers.
package org.calderio.graphml.N;

public class m {
  public final double x;
  public final double y;

  private m(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public static m a(double x, double y) {
    return new m(x, y);
  }

  public static m a(org.calderio.graphml.i.m p) {
    return new m(p.x, p.y);
  }
}
