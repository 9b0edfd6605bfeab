/*
 * Holds the one clustering that a subclass works on; the field is final, so an instance never
 * switches to another clustering.
 */
package de.teltadex.algo.clustering;

/**
 * Base of the objects that work on one clustering (e.g. the quality indices).
 */
public abstract class ClusteringReference {

	protected final Clustering clustering;

	protected ClusteringReference(Clustering clustering) {
		this.clustering = clustering;
	}

	public Clustering getClustering() {
		return clustering;
	}
}
