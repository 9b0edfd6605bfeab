package de.teltadex.algo.clustering.io;

import de.teltadex.algo.clustering.Cluster;
import de.teltadex.algo.clustering.ClusteringOperationException;
import de.teltadex.algo.util.GYCursor;
import org.calderio.graphml.h.NodeCursor;

/**
 * Thrown if an operation on a clustering file fails.
 */
public class ClusteringIOException extends ClusteringOperationException {
	
	private static final long serialVersionUID = 1L;
	
	/** An operation for writing to the file failed. */
	static final String OP_WRITE = "writing clustering to file";
	/** A node pool needs to be empty to write the clustering to the file. */
	static final String ER_POOL_NOT_EMPTY = "clustering has free nodes";
	
	/**
	 * Package-private, so only io classes throw it. write() passes null for the node and the
	 * cluster cursor.
	 */
	ClusteringIOException( String pAction, String pCause, NodeCursor cause, GYCursor<Cluster> pCluster ) {
		super( pAction, pCause, cause, pCluster );
	}

}
