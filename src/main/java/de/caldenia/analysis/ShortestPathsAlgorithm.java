package de.caldenia.analysis;

import de.caldenia.analysis.centrality.CentralityAlgorithm;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.V;
import org.calderio.graphml.f.s;
import org.calderio.graphml.h.d;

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

    V g = this.network.getGraph2D();

    Map<d, d> antiParallel = new HashMap<d, d>();
    // When direction counts, each undirected edge gets a temporary reverse edge so it can be
    // traversed both ways.
    if (this.considerDirection) {
      // create list of antiparallel edges
      for (d e : g.getEdgeArray()) {
        if (!this.network.isDirected(e)) {
          antiParallel.put(e, g.createEdge(e.d(), e.c()));
        }
      }
    }

    d[] edges = g.getEdgeArray();

    double[] weight = new double[edges.length];
    for (int i = 0; i < weight.length; i++) {
      d e = edges[i];
      // Reverse copies are skipped here; their weight is copied from the original edge below.
      if (antiParallel.values().contains(e)) {
        continue;
      }
      double w = 1;
      // The weight is strength divided by length only when both attributes are set, otherwise 1.
      // For example, strength 4 and length 2 give 2.
      if (this.edgeStrength != null && this.edgeLength != null) {
        w = this.edgeStrength.getDouble(e) / this.edgeLength.getDouble(e);
      }
      weight[i] = w;
      if (antiParallel.containsKey(e)) {
        weight[antiParallel.get(e).b()] = w;
      }
    }

    double[][] dist = new double[g.N()][g.N()];
    s.a(g, this.considerDirection, weight, dist);
    // The temporary reverse edges are removed so the graph is left as it was.
    for (d e : antiParallel.values()) {
      g.removeEdge(e);
    }
    this.dyadResult = dist;
  }

  public void setDirected(Boolean directed) {
    this.considerDirection = directed;
  }
}
