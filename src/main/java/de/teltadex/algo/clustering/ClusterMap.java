/*
 * Stores one value per cluster, with null meaning no entry.
 */
package de.teltadex.algo.clustering;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Data stored per cluster of a clustering.
 * 
 * @param <T> type of the data
 */
public class ClusterMap<T> {

	/**
	 * Keyed by identity, so two distinct cluster objects never share an entry.
	 */
	private Map<Cluster, T> data = new IdentityHashMap<Cluster, T>();

	public ClusterMap(Clustering clustering) {
	}

	/**
	 * @param value the new value, null removes the cluster's entry
	 */
	public void set(Cluster cluster, T value) {
		if (value == null) {
			// Storing null removes the entry, so get cannot tell a null value from a missing one.
			data.remove(cluster);
		} else {
			data.put(cluster, value);
		}
	}

	/**
	 * @return the value of the cluster, null if none is set
	 */
	public T get(Cluster cluster) {
		// Unknown or deleted clusters give null.
		return data.get(cluster);
	}

	/**
	 * Drops all values; the map must not be used afterwards.
	 */
	public void dispose() {
		data.clear();
	}
}
