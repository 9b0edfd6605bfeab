package de.teltadex.algo.clustering.index.exspectation;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.ClusteringReference;
import de.teltadex.algo.clustering.index.Index;
import de.teltadex.algo.clustering.index.IndexFactory;
import de.teltadex.algo.util.GYCursor;

/**
 * Implementation of the expected coverage index.
 */
public final class ECoverage extends ClusteringReference implements Index {

	/** A constant String to represent this Index by name.. */
	private static final String INDEX_ID = "ExspectedCoverage";

	/** Protected constructor for simple software development purposes. */
	protected ECoverage(Clustering clustering) {
		// Only the nested Factory creates instances outside this package and its subclasses.
		super(clustering);
	}

	@Override
	public String toString() {
		return INDEX_ID;
	}

	/**
	 * Returns the expected coverage of a graph using the weighted equation.
	 * 
	 * @return expectedCoverage weighted
	 */
	@Override
	public double getValue() {
		GYCursor clusters = getClustering().clusters();
		double cov = 0.0;
		while (clusters.ok()) {
			Cluster current = (Cluster) clusters.active();
			// Each cluster adds (2 * inner + border)^2. For example, inner 3 and border 2 give 8,
			// which adds 64.
			double val = (2.0 * clustering.getInnerWeight(current))
					+ clustering.getBorderWeight(current);
			cov += (val * val);
			clusters.next();
		}
		double sum = clustering.getOverAllWeight();
		// Equals the sum of (val / (2 * sum))^2. With cov 64 and sum 10 the result is 64 / 400 =
		// 0.16. A total weight of 0 gives NaN or Infinity.
		return cov / (4 * sum * sum);
	}

	/**
	 * Returns the expected coverage of a graph using the unweighted equation.
	 * 
	 * @return expectedCoverage unweighted
	 */
	@Override
	public double getUnweightedValue() {
		GYCursor clusters = getClustering().clusters();
		double cov = 0.0;
		while (clusters.ok()) {
			Cluster current = (Cluster) clusters.active();
			double val = (2.0 * clustering.getInnerEdgeCount(current))
					+ clustering.getBorderEdgeCount(current);
			cov += (val * val);
			clusters.next();
		}
		// The edge count is held as a double, so 4 * sum * sum does not overflow int.
		double sum = clustering.getGraph().edgeCount();
		return cov / (4 * sum * sum);
	}

	public static class Factory implements IndexFactory {

		@Override
		public Index getIndex(Clustering clustering) {
			return new ECoverage(clustering);
		}

		@Override
		public String toString() {
			return INDEX_ID;
		}

	}

}
