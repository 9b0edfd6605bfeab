// Stand-in for the missing graph library: base of a layout module that works on the graph of a view, written
// from its callers.
package org.calderio.graphml.layouter;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;

public abstract class BaseLayouter {

  private final String name;
  private final String shortDescription;
  private final String longDescription;
  private as view;
  private V graph;

  protected BaseLayouter(String name, String shortDescription, String longDescription) {
    this.name = name;
    this.shortDescription = shortDescription;
    this.longDescription = longDescription;
  }

  public String getName() {
    return name;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public String getLongDescription() {
    return longDescription;
  }

  /** Sets the view whose graph is laid out. */
  public void setGraph2DView(as view) {
    this.view = view;
  }

  public as getGraph2DView() {
    return view;
  }

  /** Sets the graph laid out when there is no view. */
  public void setGraph2D(V graph) {
    this.graph = graph;
  }

  /** The graph of the view, else the graph set. */
  public V getGraph2D() {
    return view != null ? view.getGraph2D() : graph;
  }
}
