/*
 * Base class for clustering observers, with one hook per kind of change. Every change hook falls
 * back to defaultEvent unless it is overridden, so a subclass can react to all changes in one
 * place and override only the hooks it treats specially. The watched clustering is fixed at
 * construction, and the update policy is always read from it rather than kept here.
 */
package de.teltadex.algo.clustering;

import org.calderio.graphml.h.NodeCursor;

/**
 * Listener of a clustering. The clustering calls each hook twice for an operation: first with
 * the flag true, before the change, then with false, after it. Every hook defaults to
 * {@link #defaultEvent()}. A listener is registered with {@link Clustering#addListener}.
 */
public abstract class DefaultListener {

	protected final Clustering clustering;

	/** set once the listener is disposed */
	protected boolean disposed = false;

	protected DefaultListener(Clustering clustering) {
		this.clustering = clustering;
	}

	public Clustering getClustering() {
		return clustering;
	}

	/**
	 * @return true if listeners should only note that their data is out of date and recompute it
	 *         when read; false if they should update it with each event
	 */
	public boolean getPolicy() {
		// Delegates to the clustering, so all listeners of one clustering always see the same
		// policy.
		return clustering.getPolicy();
	}

	/**
	 * @return the name under which the clustering finds this listener
	 */
	protected abstract String id();

	protected void policyChanged(boolean deferred) {
		// A change of policy also falls back to defaultEvent.
		defaultEvent();
	}

	/** called by every hook that is not overridden */
	protected abstract void defaultEvent();

	protected void disposeEvent() {
		// Unlike the other hooks, this one does not call defaultEvent; it only marks the listener.
		// A subclass that overrides it must set disposed itself or call super.
		disposed = true;
	}

	protected void newClusterEvent(boolean deferred, Cluster cluster) {
		defaultEvent();
	}

	protected void deleteEvent(boolean deferred, Cluster cluster) {
		defaultEvent();
	}

	protected void addEvent(boolean deferred, Cluster cluster, NodeCursor nodes) {
		defaultEvent();
	}

	protected void extractEvent(boolean deferred, Cluster cluster, NodeCursor nodes) {
		defaultEvent();
	}

	protected void resetEvent(boolean deferred) {
		defaultEvent();
	}

	protected void resetSingletonsEvent(boolean deferred) {
		defaultEvent();
	}

	protected void resetLargeClusterEvent(boolean deferred, Cluster cluster) {
		defaultEvent();
	}

	protected void splitEvent(boolean deferred, Cluster cluster, Cluster newCluster) {
		defaultEvent();
	}

	protected void mergeEvent(boolean deferred, Cluster cluster, Cluster mergedCluster) {
		defaultEvent();
	}

	protected void moveEvent(boolean deferred, Cluster source, Cluster target, NodeCursor nodes) {
		defaultEvent();
	}
}
