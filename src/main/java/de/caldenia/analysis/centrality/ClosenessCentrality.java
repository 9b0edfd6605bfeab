/*
 * Closeness centrality: for each source s, the accumulator sums the distances to every other node
 * and then stores the reciprocal, so distances 1, 2 and 3 give 1/6.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.Node;

public class ClosenessCentrality extends PathCentralityAlgorithm {

  private class ClosenessCentralityAccumulator extends
      AbstractCentralityAccumulator {
    public ClosenessCentralityAccumulator() {
      super(ClosenessCentrality.this);
    }

    @Override
    public void initData() {
      super.initData();
      nodeResult = graph.createNodeMap();
    }

    @Override
    public void accumulationLoop(final Node v) {
      if (!v.equals(s)) {
        nodeResult.setDouble(s, nodeResult.getDouble(s)
            + getDistance(v));
      }
    }

    @Override
    public void accumulationFinish() {
      // A sum of 0 makes this 1/0, which is positive infinity for doubles.
      nodeResult.setDouble(s, 1d / nodeResult.getDouble(s));
    }

    /**
     * Standardizes against nodeCount - 1, the number of other nodes.
     */
    @Override
    public void standardization() {
      nodeStandardization(graph.nodeCount() - 1);
    }

  }

  @Override
  public boolean isStandardizeEnabled() {
    return true;
  }

  @Override
  public boolean isAbsoluteValueEnabled() {
    return true;
  }

  public ClosenessCentrality() {
    this.accumulator = new ClosenessCentralityAccumulator();
  }

}
