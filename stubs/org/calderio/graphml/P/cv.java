// Stand-in for the missing graph library: default bend handler of configurable edge realizers
// (bends are plain list entries), written from its callers.
package org.calderio.graphml.P;

public class cv implements T.b {
  public void bendChanged(O er, v bends, t b, double x, double y) {
    er.setDirty();
  }

  public t createBend(O er, v bends, double x, double y, t ref, int dir) {
    return er.rawCreateBend(x, y, ref, dir);
  }

  public int getMinBendCount(O er) {
    return 0;
  }

  public t insertBend(O er, v bends, double x, double y) {
    return er.rawInsertBend(x, y);
  }

  public void reInsertBend(O er, v bends, t b, t ref, int dir) {
    er.rawReInsertBend(b, ref, dir);
  }

  public t removeBend(O er, v bends, t b) {
    if (bends.size() <= getMinBendCount(er)) {
      return null;
    }
    return er.rawRemoveBend(b);
  }
}
