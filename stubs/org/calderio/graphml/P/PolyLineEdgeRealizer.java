// Stand-in for the missing graph library: edge realizer drawing straight segments through the
// bends (poly-line), written from its callers.
package org.calderio.graphml.P;

public class PolyLineEdgeRealizer extends EdgeRealizer {
  protected boolean smoothedBends;

  public PolyLineEdgeRealizer() {
  }

  public PolyLineEdgeRealizer(EdgeRealizer o) {
    super(o);
    if (o instanceof PolyLineEdgeRealizer) {
      smoothedBends = ((PolyLineEdgeRealizer) o).smoothedBends;
    }
  }

  public EdgeRealizer createCopy(EdgeRealizer r) {
    return new PolyLineEdgeRealizer(r);
  }

  public boolean getSmoothedBends() {
    return smoothedBends;
  }

  public void setSmoothedBends(boolean b) {
    smoothedBends = b;
  }
}
