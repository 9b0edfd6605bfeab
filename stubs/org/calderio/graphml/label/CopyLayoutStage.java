// Stand-in for the missing graph library: a stage that runs its core layouter on a copy of the graph and then
// writes the computed layout back, so the layouter never sees the caller's graph, written from its callers.
package org.calderio.graphml.label;

public class CopyLayoutStage extends AbstractStage {

  public CopyLayoutStage(Layouter coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    if (getCoreLayouter() == null) {
      return;
    }
    SubgraphCopy buffer = new SubgraphCopy(graph, SubgraphCopy.allNodes(graph));
    getCoreLayouter().doLayout(buffer.copy);
    buffer.writeBack();
  }
}
