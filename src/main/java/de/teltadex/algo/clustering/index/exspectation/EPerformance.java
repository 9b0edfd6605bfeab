package de.teltadex.algo.clustering.index.exspectation;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;
import de.teltadex.algo.clustering.index.Index;
import de.teltadex.algo.clustering.index.IndexFactory;
import de.teltadex.algo.clustering.index.PerformanceConventional;
import de.teltadex.algo.util.GYCursor;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * Implementation of the expected performance index.
 */
public final class EPerformance extends ClusteringReference implements Index {

	/** A constant String to represent this Index by name. */
	final static String INDEX_ID = "Performance_Expectation";

	/** The PerformanceConventional associated with this EPerformance index. */
	Index performance;

	/**
	 * biggest weight of all edges. used at the weightEPerformance calculations
	 */
	double maxWeight = 0;

	/**
	 * Returns the weight of the heaviest edge in the weighted graph
	 * 
	 * @return this.maxWeight
	 */
	public double getMaxWeight() {
		return this.maxWeight;
	}

	/**
	 * Sets up the index for the specified clustering and determines the
	 * weight of the heaviest edge.
	 * 
	 * @param clustering
	 *            the clustering
	 */
	EPerformance(Clustering clustering) {
		super(clustering);
		performance = (new PerformanceConventional.Factory())
				.getIndex(clustering);
		// Stays 0 if there are no edges or no positive weight. getValue() then divides by zero and
		// yields NaN or Infinity.
		maxWeight = 0;

		// Computed once here, so later weight changes are not seen by getValue().
		EdgeCursor allEdges = clustering.getGraph().edges();
		while (allEdges.ok()) {
			Edge edge = allEdges.edge();
			double weight = clustering.getInterpretation().getWeight(edge);
			if (this.maxWeight < weight) {
				this.maxWeight = weight;
			}
			allEdges.next();
		}
	}

	/**
	 * Computes the weighted expected performance for this clustering.
	 * 
	 * @param alpha
	 *            a double, comparable parameter
	 * 
	 * @return the expected performance
	 */
	public double weightEPerformance(double alpha) {
		double weightModelSum = getClustering().getOverAllWeight();
		int cardV = clustering.getInterpretation().getGraph().nodeCount();
		double term1 = 0.0;
		double term2 = 0.0;
		double term3 = 0.0;
		double cluSQsum = 0.0;
		double cluSizeSQsum = 0.0;
		GYCursor allClusters = clustering.clusters();
		while (allClusters.ok()) {
			Cluster curCluster = (Cluster) allClusters.active();
			double actualClustersSum = 0.0;
			NodeCursor nodesPA = curCluster.members();
			// sum of the weights of the edges of each node
			while (nodesPA.ok()) {
				double nodes2Sum = 0.0;
				EdgeCursor out = nodesPA.node().edges();
				while (out.ok()) {
					nodes2Sum += clustering.getInterpretation().getWeight(
							out.edge());
					out.next();
				}
				// Adds the weights collected for each member node into the cluster's total.
				actualClustersSum += nodes2Sum;
				nodesPA.next();
			}
			cluSQsum += (actualClustersSum * actualClustersSum);
			cluSizeSQsum += (curCluster.size() * curCluster.size());
			allClusters.next();
		}
		// The denominator is alpha * n * (n - 1), so n = 1 or alpha = 0 divides by zero. For
		// example, n = 4, alpha 1, weightModelSum 2, cluSQsum 8 and cluSizeSQsum 8 give (4 + 8 -
		// 4) / 12 = 0.667.
		double result = ((cluSQsum / weightModelSum)
				+ (alpha * ((cardV * cardV) - cluSizeSQsum)) - (2 * weightModelSum))
				/ (alpha * cardV * (cardV - 1));
		return result;
	}

	/**
	 * Computes the unweighted expected performance for this clustering.
	 * 
	 * @return the expected performance
	 */
	public double unweightedEPerformance() {
		int edgeSum = getClustering().getOuterEdgeCount()
				+ getClustering().getInnerEdgeCount();
		int cardV = clustering.getInterpretation().getGraph().nodeCount();
		double cluSQsum = 0.0;
		double term1 = 0.0;
		double term2 = 0.0;
		GYCursor allClusters = clustering.clusters();
		while (allClusters.ok()) {
			Cluster curCluster = (Cluster) allClusters.active();
			double actualClustersSum = 0.0;
			double actualClustersSize = 0.0;
			NodeCursor nodesPA = curCluster.members();
			// degree sum and size of the cluster
			while (nodesPA.ok()) {
				actualClustersSum += (double) nodesPA.node().degree();
				actualClustersSize += 1.0;
				nodesPA.next();
			}
			// Each cluster adds (summed degree() values)^2 minus size^2.
			cluSQsum = cluSQsum + (actualClustersSum * actualClustersSum)
					- (actualClustersSize * actualClustersSize);
			allClusters.next();
		}
		// cluSQsum is a double, so the whole division is done in double. For example, n = 4,
		// edgeSum 3 and cluSQsum 5 give (1.667 - 6 + 16) / 12 = 0.806.
		double result = ((cluSQsum / edgeSum) - (2 * edgeSum) + (cardV * cardV))
				/ (cardV * (cardV - 1));
		return result;
	}

	/**
	 * Computes the weighted expected performance for this clustering.
	 * 
	 * @param alpha
	 *            a double, comparable parameter
	 * 
	 * @return the expected performance
	 */
	public double getValue(double alpha) {
		return weightEPerformance(alpha);
	}

	/**
	 * Computes the unweighted expected performance for this clustering.
	 * 
	 * @return the expected performance
	 */
	@Override
	public double getUnweightedValue() {
		return unweightedEPerformance();
	}

	/**
	 * Computes the expected performance by automatically taking the heaviest
	 * edge as alpha for usage in getValue(double alpha)
	 * 
	 * @return the expected performance
	 */
	@Override
	public double getValue() {
		// Alpha is the heaviest edge weight, as fixed at construction time.
		return getValue(getMaxWeight());
	}

	public static class Factory implements IndexFactory {

		@Override
		public Index getIndex(Clustering clustering) {
			return new EPerformance(clustering);
		}

		@Override
		public String toString() {

			return INDEX_ID;
		}
	}

	/**
	 * A constant String to represent this Index by name.
	 *
	 * @return  the name of this {@code Object}.
	 */
	@Override
	public String toString() {
		return INDEX_ID;
	}
}
