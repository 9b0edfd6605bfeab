// Stand-in for the missing graph library: cursor over the bends of an edge realizer, written
// from its callers.
package org.calderio.graphml.P;

import java.util.List;

public class BendCursor {
  private final List<Bend> bends;
  private int i;

  public BendCursor(List<Bend> bends) {
    this.bends = bends;
  }

  public boolean ok() {
    return i >= 0 && i < bends.size();
  }

  public void next() {
    i++;
  }

  public void toFirst() {
    i = 0;
  }

  public int size() {
    return bends.size();
  }

  /** The current bend. */
  public Bend current() {
    return bends.get(i);
  }

  public Bend bend() {
    return current();
  }
}
