/*
 * Holds one cluster's members, its number and an optional label. Clustering adds and removes
 * members directly through the package-private set and keeps its own node-to-cluster map in step
 * with it.
 */
package de.teltadex.algo.clustering;

import java.util.LinkedHashSet;
import java.util.Set;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * A cluster of a {@link Clustering}: a set of nodes of the clustered graph. Clusters are created
 * and changed only through their clustering.
 */
public class Cluster {

	/** the members, in the order they joined */
	final Set<Node> members = new LinkedHashSet<Node>();

	/** number of the cluster, unique within its clustering */
	private final int index;

	/**
	 * Null until set; toString then falls back to the member count.
	 */
	private String label;

	Cluster(int index) {
		// The index comes from Clustering's counter, which only grows.
		this.index = index;
	}

	/** @return the number of the cluster, unique within its clustering */
	public int getIndex() {
		return index;
	}

	/**
	 * @return a cursor over the members (a snapshot: later changes of the cluster do not affect it)
	 */
	public NodeCursor members() {
		return new NodeList(members.iterator()).nodes();
	}

	public int size() {
		return members.size();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		// Without a label, a cluster of 3 nodes prints as cluster of 3.
		return label != null ? label : "cluster of " + members.size();
	}
}
