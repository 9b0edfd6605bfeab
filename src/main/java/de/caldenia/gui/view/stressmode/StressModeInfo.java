package de.caldenia.gui.view.stressmode;

import de.caldenia.base.Mediator;
import de.caldenia.visualization.layout.Helper4Layouts;
import de.caldenia.visualization.layout.stress2.manager.TermManager;

import java.util.Arrays;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;

/**
 * Holds the graph of the stress mode together with its shortest path and original euclidean
 * distance matrices.
 */
public class StressModeInfo {
  private Graph2D graph;
  // the shortest node distance matrix
  private double[][] m_dist;
  // the original euclidean distance between all nodes
  private double[][] m_origEuclDist;
  private final Mediator mediator;
  private final StressMode m_stressMode;

  public StressModeInfo(final Mediator mediator, final StressMode stressMode) {
    this.mediator = mediator;
    m_stressMode = stressMode;
  }

  public void init(final Graph2D graph) {
    this.graph = graph;
    // m_dist is set only by createShortestPathMatrix, so getShortestDist returns null until that
    // has run.
    ShortestPathTask task = new ShortestPathTask(this.mediator, this);
    mediator.getTaskManager().addTask(task);

    // Snapshot of the current layout; updateOriginalEuclDist replaces it at each drag start.
    m_origEuclDist = TermManager.createEuclideanDistanceMatrix(Helper4Layouts.getLayout(this.graph));
  }

  protected void createShortestPathMatrix() {
    double[] edgeLengths = new double[graph.getEdgeArray().length];
    // Every edge has length 1, so the matrix holds hop counts; StressModeHandler scales them by
    // the edge length.
    Arrays.fill(edgeLengths, 1);

    // ignore graph events during path computation
    m_stressMode.ignoreGraphEvents(true);
    graph.firePreEvent();
    try {
      m_dist = TermManager.createShortesPathMatrix(graph, edgeLengths);

      // adjust the matrix if the graph is not connected
      if (GraphConnectivity.connectedComponents(graph).length > 1) {
        TermManager.manipulateShortestPathMatrix(m_dist, edgeLengths);
      }
    } finally {
      // always re-enable events!
      graph.firePostEvent();
    }
    // Runs while graph events are still ignored; events are re-enabled only afterwards.
    m_stressMode.updatedShortestPaths();
    m_stressMode.ignoreGraphEvents(false);
  }

  public Graph2D getGraph() {
    return graph;
  }

  public double[][] getShortestDist() {
    return m_dist;
  }

  public double[][] getOriginalEuclDist() {
    return m_origEuclDist;
  }

  public void updateOriginalEuclDist() {
    m_origEuclDist = TermManager.createEuclideanDistanceMatrix(Helper4Layouts.getLayout(graph));
  }
}
