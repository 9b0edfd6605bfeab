/*
 * Starting centres are chosen by farthest-point seeding. The code then alternates between
 * assigning each node to its nearest centre and moving each centre to its members' mean, until no
 * assignment changes or the round cap is reached. Finally it picks, per cluster, the member
 * nearest the mean. Distances are squared Euclidean, and nodes are known only by their position in
 * the feature array.
 */
package de.caldenia.analysis.clustering;

import java.util.Arrays;

import org.calderio.graphml.h.Graph;

/**
 * K-means clustering of the nodes of a graph by given feature vectors. Each cluster is
 * represented by its member closest to the cluster mean, so the result is a set of nodes.
 */
public class KMeansClustering {

	private static final int MAX_ITERATIONS = 50;

	private int numbOfClusters = 2;

	public void setNumbOfClusters(int numbOfClusters) {
		this.numbOfClusters = numbOfClusters;
	}

	/**
	 * @param graph
	 *          the graph whose nodes are clustered
	 * @param features
	 *          a feature vector per node, by position in graph.getNodeArray()
	 * @return for each cluster the position of its representative node (at most as many clusters
	 *         as nodes)
	 */
	public int[] calculateKMeansClustering(Graph graph, double[][] features) {
		// Only positions present in both the graph and the feature array are clustered, and k is
		// capped at that count. So zero nodes or a non-positive cluster number give an empty
		// array.
		int n = Math.min(graph.nodeCount(), features.length);
		int k = Math.min(numbOfClusters, n);
		if (k <= 0) {
			return new int[0];
		}
		int dim = features[0].length;

		// initial centres spread out: each next one farthest from those chosen
		int[] seeds = new int[k];
		double[] nearest = new double[n];
		Arrays.fill(nearest, Double.POSITIVE_INFINITY);
		// Example in one dimension with features 0, 1, 10 and k = 2: position 0 is seeded first,
		// nearest becomes 0, 1, 100, so position 2 is the next seed. If all features coincide,
		// every nearest value stays 0 and every seed is position 0.
		seeds[0] = 0;
		for (int c = 1; c < k; c++) {
			int farthest = 0;
			for (int v = 0; v < n; v++) {
				nearest[v] = Math.min(nearest[v], distance(features[v], features[seeds[c - 1]]));
				if (nearest[v] > nearest[farthest]) {
					farthest = v;
				}
			}
			seeds[c] = farthest;
		}
		double[][] centres = new double[k][];
		for (int c = 0; c < k; c++) {
			centres[c] = features[seeds[c]].clone();
		}

		int[] assignment = new int[n];
		// Starting at -1 makes the first round always report a change, so the centres are
		// recomputed at least once when n > 0.
		Arrays.fill(assignment, -1);
		for (int it = 0; it < MAX_ITERATIONS; it++) {
			boolean changed = false;
			for (int v = 0; v < n; v++) {
				int best = closest(features[v], centres);
				if (best != assignment[v]) {
					assignment[v] = best;
					changed = true;
				}
			}
			if (!changed) {
				break;
			}
			double[][] sums = new double[k][dim];
			int[] sizes = new int[k];
			for (int v = 0; v < n; v++) {
				sizes[assignment[v]]++;
				for (int j = 0; j < dim; j++) {
					sums[assignment[v]][j] += features[v][j];
				}
			}
			for (int c = 0; c < k; c++) {
				// An empty cluster keeps its previous centre, so no division by a zero size
				// happens.
				if (sizes[c] > 0) {
					for (int j = 0; j < dim; j++) {
						centres[c][j] = sums[c][j] / sizes[c];
					}
				}
			}
		}

		// representative: the member closest to the mean; an empty cluster keeps its seed
		int[] result = seeds.clone();
		double[] bestDistance = new double[k];
		Arrays.fill(bestDistance, Double.POSITIVE_INFINITY);
		for (int v = 0; v < n; v++) {
			int c = assignment[v];
			double dist = distance(features[v], centres[c]);
			// The strict comparison keeps the lowest position on ties. In the example, nodes 0 and
			// 1 are both 0.25 from the mean 0.5, so the result is positions 0 and 2.
			if (dist < bestDistance[c]) {
				bestDistance[c] = dist;
				result[c] = v;
			}
		}
		return result;
	}

	private static int closest(double[] x, double[][] centres) {
		int best = 0;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int c = 0; c < centres.length; c++) {
			double dist = distance(x, centres[c]);
			if (dist < bestDistance) {
				bestDistance = dist;
				best = c;
			}
		}
		return best;
	}

	private static double distance(double[] a, double[] b) {
		double sum = 0;
		for (int j = 0; j < a.length; j++) {
			double diff = a[j] - b[j];
			sum += diff * diff;
		}
		return sum;
	}
}
