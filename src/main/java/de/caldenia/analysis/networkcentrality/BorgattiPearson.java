package de.caldenia.analysis.networkcentrality;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Node;

/**
 * Borgatti's Pearson measure.
 *
 * <p>Rates a cluster quality in terms of a correlation coefficient, a Pearson correlation coefficient.
 * in the clustered graph we obtain the correlation between connectedness and clustering.
 */
public class BorgattiPearson extends ClusterQualityAnalysis {

  /**
   * Correlates two n-by-n 0/1 matrices over all ordered node pairs, diagonal included: same
   * cluster versus adjacent. Memory grows as n squared.
   */
  @Override
  public double computeClusterQuality(Graph2D graph, DataMap clusters, DataMap edgeWeights) {
    int[][] theoreticalCoClusterMatrix = new int[graph.nodeCount()][graph.nodeCount()];
    int[][] observedCoClusterMatrix = new int[graph.nodeCount()][graph.nodeCount()];
    Node[] nodeArr = graph.getNodeArray();
    double theoreticalSum = 0;

    for (int i = 0; i < theoreticalCoClusterMatrix.length; i++) {
      for (int j = 0; j < theoreticalCoClusterMatrix.length; j++) {
        Node n1 = nodeArr[i];
        Node n2 = nodeArr[j];
        // Cluster values are compared with equals, so any value type works. The diagonal always
        // matches, so theoreticalSum counts at least n.
        if (clusters.get(n1).equals(clusters.get(n2))) {
          theoreticalCoClusterMatrix[i][j] = 1;
          theoreticalSum++;
        }
      }
    }

    double observedSum = 0;

    for (int i = 0; i < observedCoClusterMatrix.length; i++) {
      for (int j = 0; j < observedCoClusterMatrix.length; j++) {
        // Every node counts as linked to itself, so the diagonal is 1 in both matrices.
        if (i == j) {
          observedCoClusterMatrix[i][j] = 1;
          observedSum++;
        } else {
          Node n1 = nodeArr[i];
          Node n2 = nodeArr[j];
          // Both directions are checked, so edge direction is ignored and the matrix is symmetric.
          boolean edgeExists = graph.containsEdge(n1, n2) || graph.containsEdge(n2, n1);
          if (edgeExists) {
            observedCoClusterMatrix[i][j] = 1;
            observedSum++;
          }
        }
      }
    }

    // With no nodes the divisor is zero and the mean is NaN.
    double theoreticalMean = theoreticalSum / (theoreticalCoClusterMatrix.length * theoreticalCoClusterMatrix.length);
    double observedMean = observedSum / (observedCoClusterMatrix.length * observedCoClusterMatrix.length);


    /*
     * Now we have the cocluster matrices, lets run the pearson correlation.
     */


    double covarianceSum = 0;
    double theoreticalVarianceSum = 0;
    double observedVarianceSum = 0;

    for (int i = 0; i < observedCoClusterMatrix.length; i++) {
      for (int j = 0; j < observedCoClusterMatrix.length; j++) {
        double xi = theoreticalCoClusterMatrix[i][j];
        double yi = observedCoClusterMatrix[i][j];
        double xDiff = xi - theoreticalMean;
        double yDiff = yi - observedMean;
        covarianceSum += xDiff * yDiff;
        theoreticalVarianceSum += xDiff * xDiff;
        observedVarianceSum += yDiff * yDiff;
      }
    }

    // If either variance sum is zero, the covariance is zero too, and the result is NaN.
    return covarianceSum / (Math.sqrt(theoreticalVarianceSum) * Math.sqrt(observedVarianceSum));
  }

  @Override
  public String getDefaultAttributeName() {
    // Greek eta.
    return "Borgatti's \u03b7";
  }
}
