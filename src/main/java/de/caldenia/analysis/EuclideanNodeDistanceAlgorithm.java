package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.calderio.graphml.i.m;

public class EuclideanNodeDistanceAlgorithm extends AnalysisAlgorithm {

  @Override
  protected void doMainAnalysis() {
    V g = this.network.getGraph2D();
    p[] nodes = g.getNodeArray();
    int n = nodes.length;
    m[] centers = new m[n];
    for (int i = 0; i < n; i++) {
      centers[i] = g.getCenter(nodes[i]);
    }

    this.dyadResult = new double[n][n];
    for (int i = 0; i < n; i++) {
      // Only the lower triangle is computed and then mirrored, so the matrix is symmetric and the
      // diagonal keeps the array's default of 0.
      for (int j = 0; j < i; j++) {
        double dist = centers[i].a(centers[j]);
        this.dyadResult[i][j] = dist;
        this.dyadResult[j][i] = dist;
      }
    }
  }

  @Override
  public AttributeStructure.AttributeType getResultType() {
    return AttributeStructure.AttributeType.Decimal;
  }

}
