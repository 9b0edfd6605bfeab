// Stand-in for the missing graph library: default bend handler of configurable edge realizers
// (bends are plain list entries), written from its callers.
package org.calderio.graphml.P;

public class DefaultBendHandler implements GenericEdgeRealizer.BendHandler {
  public void bendChanged(EdgeRealizer er, BendList bends, Bend b, double x, double y) {
    er.setDirty();
  }

  public Bend createBend(EdgeRealizer er, BendList bends, double x, double y, Bend ref, int dir) {
    return er.rawCreateBend(x, y, ref, dir);
  }

  public int getMinBendCount(EdgeRealizer er) {
    return 0;
  }

  public Bend insertBend(EdgeRealizer er, BendList bends, double x, double y) {
    return er.rawInsertBend(x, y);
  }

  public void reInsertBend(EdgeRealizer er, BendList bends, Bend b, Bend ref, int dir) {
    er.rawReInsertBend(b, ref, dir);
  }

  public Bend removeBend(EdgeRealizer er, BendList bends, Bend b) {
    if (bends.size() <= getMinBendCount(er)) {
      return null;
    }
    return er.rawRemoveBend(b);
  }
}
