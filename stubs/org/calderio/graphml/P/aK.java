// Stand-in for the missing graph library: repaints a graph view while animations of the
// realizers registered with it run, written from its callers.
package org.calderio.graphml.P;

import java.util.ArrayList;
import java.util.List;

public class aK implements org.calderio.graphml.g.e.a {
  private final as view;
  private final List<Object> realizers = new ArrayList<>();

  public aK(as view) {
    this.view = view;
  }

  /** Registers an animated edge realizer. */
  public void a(O realizer) {
    realizers.add(realizer);
  }

  /** Registers an animated node realizer. */
  public void a(bO realizer) {
    realizers.add(realizer);
  }

  public void frameShown(org.calderio.graphml.g.d animation, double time) {
    if (view != null) {
      view.x();
    }
  }
}
