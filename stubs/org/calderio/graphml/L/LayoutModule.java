// Stand-in for the missing graph library: base class of layout modules with an option handler, written from its callers.
package org.calderio.graphml.L;

import org.calderio.graphml.M.OptionHandler;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.label.Layouter;

/**
 * A module runs an algorithm on a graph with settings from its option handler. Subclasses make
 * the handler in {@link #createOptionHandler()} and do the work in {@link #mainrun()};
 * {@link #start(Graph2D)} runs the module on a graph.
 */
public abstract class LayoutModule {

  private final String moduleName;
  private OptionHandler optionHandler;
  private Graph2D graph;

  protected LayoutModule(String moduleName, String author, String description) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  /** Makes the option handler of the module; called once, on first use. */
  protected abstract OptionHandler createOptionHandler();

  /** Does the module's work on {@link #getGraph2D()}. */
  protected abstract void mainrun();

  /** The module's option handler. */
  public OptionHandler getOptionHandler() {
    if (optionHandler == null) {
      optionHandler = createOptionHandler();
    }
    return optionHandler;
  }

  /** Runs the module on the graph. */
  public void start(Graph2D graph) {
    this.graph = graph;
    getOptionHandler();
    mainrun();
  }

  /** The graph the module runs on, null before {@link #start(Graph2D)}. */
  public Graph2D getGraph2D() {
    return graph;
  }

  /** Lays out the module's graph with the layouter, if the module runs on a graph. */
  protected void launchLayouter(Layouter layouter) {
    if (graph != null && layouter.canLayout(graph)) {
      layouter.doLayout(graph);
    }
  }
}
