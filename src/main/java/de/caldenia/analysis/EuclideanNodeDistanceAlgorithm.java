/*
 * Fills dyadResult with the straight-line distance between the drawn centres of every pair of
 * nodes, where rows and columns follow the order of the graph's node array.
 */
package de.caldenia.analysis;

import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;

public class EuclideanNodeDistanceAlgorithm extends AnalysisAlgorithm {

  @Override
  protected void doMainAnalysis() {
    Graph2D g = this.network.getGraph2D();
    Node[] nodes = g.getNodeArray();
    int n = nodes.length;
    Point[] centers = new Point[n];
    for (int i = 0; i < n; i++) {
      centers[i] = g.getCenter(nodes[i]);
    }

    this.dyadResult = new double[n][n];
    for (int i = 0; i < n; i++) {
      // Only j < i is computed and then mirrored, so the matrix stays symmetric and the diagonal
      // keeps its allocated zeros.
      for (int j = 0; j < i; j++) {
        double dist = centers[i].distanceTo(centers[j]);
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
