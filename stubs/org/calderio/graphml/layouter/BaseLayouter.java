// Stand-in for the missing graph library: base of a layout module that works on the graph of a view, written
// from its callers.
package org.calderio.graphml.layouter;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;

public abstract class BaseLayouter {

  private as view;
  private V graph;

  protected BaseLayouter(String name, String shortDescription, String longDescription) {
  }

  public as getGraph2DView() {
    return view;
  }

  /** The graph of the view, else the graph set. */
  public V getGraph2D() {
    return view != null ? view.getGraph2D() : graph;
  }
}
