package de.caldenia.visualization.layout;

import java.awt.Rectangle;

import org.calderio.graphml.L.b;
import org.calderio.graphml.M.N;
import org.calderio.graphml.P.V;
import org.calderio.graphml.P.as;
import org.calderio.graphml.label.X;

/**
 * Base of the program's layout modules: runs a layouter set by the subclass (or the subclass's
 * own {@link #mainrun()}) and offers the visible part of the graph's view as layout area.
 */
public abstract class CaldeniaLayoutModule extends b {

  /**
   * The visible rectangle of the current view when the module starts (the graph's bounding box
   * without a view).
   */
  protected Rectangle visibleRect;

  private X layouter;

  protected CaldeniaLayoutModule(String moduleName, String author, String description) {
    super(moduleName, author, description);
  }

  protected void setLayouter(X layouter) {
    this.layouter = layouter;
  }

  /**
   * A module without options of its own has an empty option handler.
   */
  @Override
  protected N createOptionHandler() {
    return new N(getModuleName());
  }

  @Override
  public void start(V graph) {
    as view = graph.getCurrentView();
    visibleRect = view != null ? view.getVisibleRect() : graph.getBoundingBox();
    super.start(graph);
  }

  /**
   * Lays out the graph with the layouter set.
   */
  @Override
  protected void mainrun() {
    launchLayouter(layouter);
  }
}
