// Stand-in for the missing graph library: base of a layout module that works on the graph of a view, written
// from its callers.
package org.calderio.graphml.layouter;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public abstract class BaseLayouter {

  private Graph2DView view;
  private Graph2D graph;

  protected BaseLayouter(String name, String shortDescription, String longDescription) {
  }

  public Graph2DView getGraph2DView() {
    return view;
  }

  /** The graph of the view, else the graph set. */
  public Graph2D getGraph2D() {
    return view != null ? view.getGraph2D() : graph;
  }
}
