// Stand-in for the missing graph library: cursor over the bends of an edge realizer, written
// from its callers.
package org.calderio.graphml.P;

import java.util.List;

public class u {
  private final List<t> bends;
  private int i;

  public u(List<t> bends) {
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
  public t a() {
    return bends.get(i);
  }

  public t current() {
    return a();
  }

  public t bend() {
    return a();
  }
}
