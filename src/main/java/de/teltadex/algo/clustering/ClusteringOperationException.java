package de.teltadex.algo.clustering;

import de.teltadex.algo.util.GYCursor;

import org.calderio.graphml.h.q;

/**
 * A clustering operation could not be performed. It carries the nodes and clusters involved.
 */
public class ClusteringOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** the nodes the failure concerns, may be null */
	private final transient q nodes;

	/** the clusters the failure concerns, may be null */
	private final transient GYCursor<Cluster> clusters;

	/**
	 * @param action what was to be done
	 * @param cause why it failed
	 * @param nodes the nodes concerned
	 * @param clusters the clusters concerned
	 */
	public ClusteringOperationException(String action, String cause, q nodes, GYCursor<Cluster> clusters) {
		super(action + ": " + cause);
		this.nodes = nodes;
		this.clusters = clusters;
	}

	public q getNodes() {
		return nodes;
	}

	public GYCursor<Cluster> getClusters() {
		return clusters;
	}
}
