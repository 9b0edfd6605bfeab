/*
 * Unchecked exception for a clustering operation that cannot be done; its message is the action
 * and the cause joined by a colon, e.g. "merge: cluster is empty".
 */
package de.teltadex.algo.clustering;

import de.teltadex.algo.util.GYCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * A clustering operation could not be performed.
 */
public class ClusteringOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param action what was to be done
	 * @param cause why it failed
	 * @param nodes the nodes concerned
	 * @param clusters the clusters concerned
	 */
	public ClusteringOperationException(String action, String cause, NodeCursor nodes, GYCursor<Cluster> clusters) {
		super(action + ": " + cause);
	}
}
