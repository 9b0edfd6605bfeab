/*
 * Fills dyadResult with all-pairs shortest-path distances. Each edge is weighted by strength
 * divided by length when both attributes are set, and by 1 otherwise. With direction on, each
 * undirected edge gets a temporary reverse edge with the same weight so it can be walked both
 * ways. These extra edges are removed after the computation.
 */
package de.caldenia.analysis;

import de.caldenia.analysis.centrality.CentralityAlgorithm;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.Edge;

public class ShortestPathsAlgorithm extends CentralityAlgorithm {

  boolean considerDirection = false;

  @Override
  public boolean isEdgeStrengthEnabled() {
    return true;
  }

  @Override
  public boolean isAbsoluteValueEnabled() {
    return false;
  }

  @Override
  protected void doCentralityAnalysis() {

    Graph2D g = this.network.getGraph2D();

    Map<Edge, Edge> antiParallel = new HashMap<Edge, Edge>();
    if (this.considerDirection) {
      // create list of antiparallel edges
      for (Edge e : g.getEdgeArray()) {
        if (!this.network.isDirected(e)) {
          // Maps each undirected edge to its added reverse copy.
          antiParallel.put(e, g.createEdge(e.target(), e.source()));
        }
      }
    }

    Edge[] edges = g.getEdgeArray();

    double[] weight = new double[edges.length];
    for (int i = 0; i < weight.length; i++) {
      Edge e = edges[i];
      // Reverse copies are skipped here. Their weight is written when their original edge is
      // visited, indexed by the copy's edge index.
      if (antiParallel.values().contains(e)) {
        continue;
      }
      double w = 1;
      if (this.edgeStrength != null && this.edgeLength != null) {
        // For example, strength 4 and length 2 give weight 2.
        w = this.edgeStrength.getDouble(e) / this.edgeLength.getDouble(e);
      }
      weight[i] = w;
      if (antiParallel.containsKey(e)) {
        weight[antiParallel.get(e).index()] = w;
      }
    }

    double[][] dist = new double[g.nodeCount()][g.nodeCount()];
    ShortestPaths.computeAllPairsDistances(g, this.considerDirection, weight, dist);
    for (Edge e : antiParallel.values()) {
      // The temporary reverse edges are removed only after the distances are computed.
      g.removeEdge(e);
    }
    this.dyadResult = dist;
  }

  public void setDirected(Boolean directed) {
    this.considerDirection = directed;
  }
}
