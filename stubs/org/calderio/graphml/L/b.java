// Stand-in for the missing graph library: base class of layout modules with an option handler, written from its callers.
package org.calderio.graphml.L;

import org.calderio.graphml.M.N;
import org.calderio.graphml.P.V;
import org.calderio.graphml.label.X;

/**
 * A module runs an algorithm on a graph with settings from its option handler. Subclasses make
 * the handler in {@link #createOptionHandler()} and do the work in {@link #mainrun()};
 * {@link #start(V)} runs the module on a graph.
 */
public abstract class b {

  private final String moduleName;
  private N optionHandler;
  private V graph;

  protected b(String moduleName, String author, String description) {
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }

  /** Makes the option handler of the module; called once, on first use. */
  protected abstract N createOptionHandler();

  /** Does the module's work on {@link #getGraph2D()}. */
  protected abstract void mainrun();

  /** The module's option handler. */
  public N getOptionHandler() {
    if (optionHandler == null) {
      optionHandler = createOptionHandler();
    }
    return optionHandler;
  }

  /** Runs the module on the graph. */
  public void start(V graph) {
    this.graph = graph;
    getOptionHandler();
    mainrun();
  }

  /** The graph the module runs on, null before {@link #start(V)}. */
  public V getGraph2D() {
    return graph;
  }

  /** Lays out the module's graph with the layouter, if the module runs on a graph. */
  protected void launchLayouter(X layouter) {
    if (graph != null && layouter.canLayout(graph)) {
      layouter.doLayout(graph);
    }
  }
}
