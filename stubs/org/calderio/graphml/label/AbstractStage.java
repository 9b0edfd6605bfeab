// Stand-in for the missing graph library: base class of layout stages, written from its callers.
package org.calderio.graphml.label;

public abstract class AbstractStage implements LayoutStage {

  private Layouter coreLayouter;

  protected AbstractStage() {
  }

  protected AbstractStage(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /** Whether the core layouter can lay out the graph; true without a core layouter. */
  protected boolean canLayoutCore(LayoutGraph graph) {
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /** Runs the core layouter on the graph, if there is one. */
  protected void doLayoutCore(LayoutGraph graph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }

  /** Runs the core layouter on the graph (same as {@link #doLayoutCore}). */
  public void applyLayout(LayoutGraph graph) {
    doLayoutCore(graph);
  }

  /** Runs the core layouter on the layout graph of the context. */
  protected void runStage(StageContext context) {
    doLayoutCore(context.getLayoutGraph());
  }
}
