// Stand-in for the missing graph library: edge realizer drawing straight segments through the
// bends (poly-line), written from its callers.
package org.calderio.graphml.P;

public class cb extends O {
  protected boolean smoothedBends;

  public cb() {
  }

  public cb(O o) {
    super(o);
    if (o instanceof cb) {
      smoothedBends = ((cb) o).smoothedBends;
    }
  }

  public O createCopy(O r) {
    return new cb(r);
  }

  public boolean getSmoothedBends() {
    return smoothedBends;
  }

  public void setSmoothedBends(boolean b) {
    smoothedBends = b;
  }
}
