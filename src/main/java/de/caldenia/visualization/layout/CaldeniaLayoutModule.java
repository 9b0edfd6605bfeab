/*
 * Abstract layout module that subclasses configure either with a layouter through setLayouter or
 * by overriding mainrun. start records the area the user currently sees in visibleRect before
 * handing control to the inherited start. Modules without options get an option handler that is
 * empty apart from the module name.
 */
package de.caldenia.visualization.layout;

import java.awt.Rectangle;

import org.calderio.graphml.L.LayoutModule;
import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.label.Layouter;

/**
 * Base of the program's layout modules: runs a layouter set by the subclass (or the subclass's
 * own {@link #mainrun()}) and offers the visible part of the graph's view as layout area.
 */
public abstract class CaldeniaLayoutModule extends LayoutModule {

  /**
   * The visible rectangle of the current view when the module starts (the graph's bounding box
   * without a view).
   */
  protected Rectangle visibleRect;

  /**
   * The layouter run by mainrun; it stays null until a subclass calls setLayouter.
   */
  private Layouter layouter;

  protected CaldeniaLayoutModule(String moduleName, String author, String description) {
    super(moduleName, author, description);
  }

  protected void setLayouter(Layouter layouter) {
    this.layouter = layouter;
  }

  /**
   * A module without options of its own has an empty option handler.
   */
  @Override
  protected OptionHandler createOptionHandler() {
    return new OptionHandler(getModuleName());
  }

  @Override
  public void start(Graph2D graph) {
    Graph2DView view = graph.getCurrentView();
    // Without a current view there is no visible area, so the graph's bounding box is used
    // instead.
    visibleRect = view != null ? view.getVisibleRect() : graph.getBoundingBox();
    // visibleRect is assigned before the inherited start runs, so it already holds this run's area
    // whenever a subclass reads it.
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
