// Stand-in for the missing graph library: base class of layout stages, written from its callers.
package org.calderio.graphml.label;

public abstract class AbstractStage implements LayoutStage {

  private X coreLayouter;

  protected AbstractStage() {
  }

  protected AbstractStage(X coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public X getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(X coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /** Whether the core layouter can lay out the graph; true without a core layouter. */
  protected boolean canLayoutCore(Q graph) {
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /** Runs the core layouter on the graph, if there is one. */
  protected void doLayoutCore(Q graph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }

  /** Runs the core layouter on the graph (same as {@link #doLayoutCore}). */
  public void applyLayout(Q graph) {
    doLayoutCore(graph);
  }

  /** Runs the core layouter on the layout graph of the context. */
  protected void runStage(StageContext context) {
    doLayoutCore(context.getLayoutGraph());
  }
}
