/*
 * Abstract base for performance indices. It counts correctly and wrongly treated node pairs from
 * the cluster sizes and from the clustering's inner and outer edge counts and weights. Subclasses
 * choose the penalty factors alpha and beta, and the maximum weight, when they call the two
 * formula methods. Pool nodes add no inner pairs.
 */
package de.teltadex.algo.clustering.index;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;
import de.teltadex.algo.util.GYCursor;
import org.calderio.graphml.h.EdgeCursor;

/**
 * Performance of a clustering: the share of node pairs that the clustering treats correctly,
 * i.e. linked pairs inside a cluster and unlinked pairs in different clusters. Nodes in the pool
 * count as clusters of their own.
 */
public abstract class Performance extends ClusteringReference implements Index {

	protected Performance(Clustering c) {
		super(c);
	}

	/**
	 * @return the largest edge weight of the graph (0 without edges)
	 */
	protected double getMaxWeight() {
		// Starts at 0, so a graph without edges, or with only non-positive weights, yields 0,
		// which weightPerformance treats as perfect.
		double max = 0;
		for (EdgeCursor ec = clustering.getGraph().edges(); ec.ok(); ec.next()) {
			max = Math.max(max, clustering.getInterpretation().getWeight(ec.edge()));
		}
		return max;
	}

	/** @return the number of node pairs inside clusters */
	private double innerPairs() {
		double pairs = 0;
		for (GYCursor<Cluster> cc = clustering.clusters(); cc.ok(); cc.next()) {
			double size = cc.active().size();
			// Computed in double so that size * (size - 1) cannot overflow int for large clusters.
			pairs += size * (size - 1) / 2;
		}
		return pairs;
	}

	private double allPairs() {
		double n = clustering.getGraph().nodeCount();
		return n * (n - 1) / 2;
	}

	/**
	 * Unweighted performance: 1 - (missing inner links + alpha * links between clusters) / pairs.
	 */
	protected double unweightedPerformance(double alpha) {
		double pairs = allPairs();
		// Graphs with fewer than two nodes have no pairs and count as perfect.
		if (pairs == 0) {
			return 1.0;
		}
		int inner = clustering.getInnerEdgeCount();
		int outer = clustering.getOuterEdgeCount();
		// Example: 6 nodes (15 pairs), clusters of sizes 3 and 2 (4 inner pairs), 3 inner and 2
		// outer edges, alpha 1: 1 - (4 - 3 + 2) / 15 = 0.8.
		return 1.0 - (innerPairs() - inner + alpha * outer) / pairs;
	}

	/**
	 * Weighted performance: a pair inside a cluster misses maxWeight minus its link weight, a pair
	 * in different clusters has its link weight too much;
	 * 1 - (alpha * missing + beta * surplus) / (maxWeight * pairs).
	 */
	protected double weightPerformance(double maxWeight, double alpha, double beta) {
		double pairs = allPairs();
		if (pairs == 0 || maxWeight == 0) {
			return 1.0;
		}
		// Example: maxWeight 2, 4 inner pairs, inner weight 5, outer weight 1, alpha = beta = 1,
		// 15 pairs: missing is 3 and the result is 1 - 4 / 30 ≈ 0.87.
		double missing = maxWeight * innerPairs() - clustering.getInnerWeight();
		double surplus = clustering.getOuterWeight();
		return 1.0 - (alpha * missing + beta * surplus) / (maxWeight * pairs);
	}
}
