/*
 * Partitions the nodes of a graph into disjoint clusters; unclustered nodes form the pool. Two
 * structures hold the state: the ordered set of live clusters, and a map from each clustered node
 * to its cluster, kept in step with each cluster's member set. Every operation calls its event on
 * all listeners with true, changes both structures, then calls the event again with false.
 * Listeners can thus read the old state first and the new one after. The edge-partition listener
 * is registered in the constructor and answers all weight and edge-count queries.
 */
package de.teltadex.algo.clustering;

import de.teltadex.algo.graphs.GraphInterpretation;
import de.teltadex.algo.graphs.SimpleGraph;
import de.teltadex.algo.util.GYCursor;
import de.teltadex.algo.util.GYList;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A clustering of a graph: disjoint clusters of nodes. Nodes in no cluster form the pool. All
 * changes go through this class, which tells its listeners before and after each change. The
 * edge weights come from the graph interpretation; inner and border weights and edge counts of
 * the clusters are kept by a listener of their own.
 */
public class Clustering {

	/**
	 * The graph is fixed; the pool and poolSize are computed from its current nodes.
	 */
	private final Graph graph;

	private final GraphInterpretation interpretation;

	/** the clusters, in the order they were created */
	private final Set<Cluster> clusters = new LinkedHashSet<Cluster>();

	/** the cluster of each clustered node */
	private final Map<Node, Cluster> clusterOf = new HashMap<Node, Cluster>();

	/**
	 * Listeners in registration order; events reach them in that order, with edgePartition first.
	 */
	private final List<DefaultListener> listeners = new ArrayList<DefaultListener>();

	/**
	 * disposeAllListeners never removes this listener, so the weight queries keep working until
	 * dispose.
	 */
	private final EdgePartitionListener edgePartition;

	/** number of the next cluster created */
	private int nextIndex = 0;

	/** the clustering is created with every node in the pool; all edges have weight 1 */
	public Clustering(Graph graph) {
		this(graph, new SimpleGraph(graph));
	}

	/** the clustering is created with every node in the pool */
	public Clustering(Graph graph, GraphInterpretation interpretation) {
		this.graph = graph;
		this.interpretation = interpretation;
		edgePartition = new EdgePartitionListener(this);
		// Registered here, edgePartition sees every event from the first operation on.
		addListener(edgePartition);
	}

	public Graph getGraph() {
		return graph;
	}

	public GraphInterpretation getInterpretation() {
		return interpretation;
	}

	/**
	 * Listeners note changes and recompute their data when it is read next.
	 */
	public boolean getPolicy() {
		return true;
	}

	// LISTENERS

	public void addListener(DefaultListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the listener with the given id, or null
	 */
	public DefaultListener getClusteringListener(String id) {
		for (DefaultListener l : listeners) {
			// The first listener with a matching id wins; a null id throws a NullPointerException
			// as soon as there is a listener to compare.
			if (id.equals(l.id())) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Disposes and removes all listeners except the clustering's own.
	 */
	public void disposeAllListeners() {
		// Iterates over a copy, because listeners are removed inside the loop.
		for (DefaultListener l : new ArrayList<DefaultListener>(listeners)) {
			if (l != edgePartition) {
				// Each listener is disposed before it is removed.
				l.disposeEvent();
				listeners.remove(l);
			}
		}
	}

	/**
	 * Releases all listeners; the clustering must not be used afterwards.
	 */
	public void dispose() {
		disposeAllListeners();
		// edgePartition is disposed last, after all the others.
		edgePartition.disposeEvent();
		listeners.clear();
		clusters.clear();
		clusterOf.clear();
	}

	private List<DefaultListener> listeners() {
		// Notification loops iterate over this copy, so a listener may add or remove listeners
		// while handling an event.
		return new ArrayList<DefaultListener>(listeners);
	}

	private Cluster newClusterObject() {
		// Indices only grow and are never reused, even after a reset: after three clusters,
		// resetSingletons on a 4-node graph numbers the new clusters 3 to 6.
		return new Cluster(nextIndex++);
	}

	// QUERIES

	/**
	 * @return whether some cluster has a label
	 */
	public boolean hasLabels() {
		// Linear scan that stops at the first label found.
		for (Cluster c : clusters) {
			if (c.getLabel() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the cluster of the node, null if it is in the pool
	 */
	public Cluster getCluster(Node node) {
		return clusterOf.get(node);
	}

	public int clusterCount() {
		return clusters.size();
	}

	/**
	 * @return a cursor over the clusters (a snapshot)
	 */
	public GYCursor<Cluster> clusters() {
		GYList<Cluster> list = new GYList<Cluster>();
		for (Cluster c : clusters) {
			list.addLast(c);
		}
		return list.elements();
	}

	/**
	 * @return the nodes in no cluster (a snapshot)
	 */
	public NodeCursor poolNodes() {
		NodeList pool = new NodeList();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			// Walks the graph's nodes, so the pool comes out in graph order.
			if (!clusterOf.containsKey(nc.node())) {
				pool.add(nc.node());
			}
		}
		return pool.nodes();
	}

	public int poolSize() {
		// Relies on clusterOf holding only nodes of the graph: 10 nodes with 7 clustered give 3.
		return graph.nodeCount() - clusterOf.size();
	}

	// OPERATIONS

	/**
	 * Deletes all clusters; every node goes to the pool.
	 */
	public void reset() {
		for (DefaultListener l : listeners()) {
			// The before-event fires while the old clusters are still in place.
			l.resetEvent(true);
		}
		clusters.clear();
		clusterOf.clear();
		for (DefaultListener l : listeners()) {
			l.resetEvent(false);
		}
	}

	/**
	 * Puts every node into a cluster of its own.
	 */
	public void resetSingletons() {
		for (DefaultListener l : listeners()) {
			l.resetSingletonsEvent(true);
		}
		clusters.clear();
		clusterOf.clear();
		// One fresh cluster per node, created and numbered in graph node order.
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Cluster c = newClusterObject();
			c.members.add(nc.node());
			clusterOf.put(nc.node(), c);
			clusters.add(c);
		}
		for (DefaultListener l : listeners()) {
			l.resetSingletonsEvent(false);
		}
	}

	/**
	 * Puts all nodes into one cluster.
	 * 
	 * @return that cluster
	 */
	public Cluster resetLargeCluster() {
		// Created before the events, so listeners receive the same cluster object in both calls.
		Cluster c = newClusterObject();
		for (DefaultListener l : listeners()) {
			l.resetLargeClusterEvent(true, c);
		}
		clusters.clear();
		clusterOf.clear();
		// On an empty graph the cluster stays empty but is still added and returned.
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			c.members.add(nc.node());
			clusterOf.put(nc.node(), c);
		}
		clusters.add(c);
		for (DefaultListener l : listeners()) {
			l.resetLargeClusterEvent(false, c);
		}
		return c;
	}

	/**
	 * Creates a cluster of the given nodes. Nodes that are in another cluster are extracted from
	 * it first.
	 * 
	 * @return the new cluster
	 */
	public Cluster newCluster(NodeCursor nodes) {
		// Reads the cursor to its end, so the caller's cursor is used up afterwards.
		List<Node> list = toList(nodes);
		Map<Cluster, List<Node>> clustered = new HashMap<Cluster, List<Node>>();
		for (Node node : list) {
			Cluster old = clusterOf.get(node);
			if (old != null) {
				// Groups the already clustered nodes by their old cluster: a and b in X with c in
				// the pool give one entry, X with a and b.
				clustered.computeIfAbsent(old, k -> new ArrayList<Node>()).add(node);
			}
		}
		for (Map.Entry<Cluster, List<Node>> entry : clustered.entrySet()) {
			// Each extract fires its own events before the new cluster's events, and emptied old
			// clusters remain. The HashMap gives no fixed order among several old clusters.
			extract(entry.getKey(), cursor(entry.getValue()));
		}
		Cluster c = newClusterObject();
		for (DefaultListener l : listeners()) {
			l.newClusterEvent(true, c);
		}
		for (Node node : list) {
			// A node listed twice is stored once, because members is a set and the map put only
			// repeats.
			c.members.add(node);
			clusterOf.put(node, c);
		}
		clusters.add(c);
		for (DefaultListener l : listeners()) {
			l.newClusterEvent(false, c);
		}
		return c;
	}

	/**
	 * Deletes the cluster; its nodes go to the pool.
	 */
	public void delete(Cluster cluster) {
		// An unknown or already deleted cluster throws IllegalArgumentException before any
		// listener is called.
		checkCluster(cluster);
		for (DefaultListener l : listeners()) {
			l.deleteEvent(true, cluster);
		}
		// Members are unmapped before the set is cleared; the removed Cluster object is left
		// empty.
		for (Node node : cluster.members) {
			clusterOf.remove(node);
		}
		cluster.members.clear();
		clusters.remove(cluster);
		for (DefaultListener l : listeners()) {
			l.deleteEvent(false, cluster);
		}
	}

	/**
	 * Moves the given members of the cluster to the pool. The cluster stays, even if empty.
	 */
	public void extract(Cluster cluster, NodeCursor nodes) {
		checkCluster(cluster);
		// All nodes are checked before any event, so a node outside the cluster throws with
		// nothing changed.
		List<Node> list = members(cluster, nodes);
		for (DefaultListener l : listeners()) {
			// Each listener gets a new cursor, since reading a cursor uses it up.
			l.extractEvent(true, cluster, cursor(list));
		}
		for (Node node : list) {
			cluster.members.remove(node);
			clusterOf.remove(node);
		}
		for (DefaultListener l : listeners()) {
			l.extractEvent(false, cluster, cursor(list));
		}
	}

	/**
	 * Moves the given members of the cluster into a new cluster.
	 * 
	 * @return the new cluster
	 */
	public Cluster split(Cluster cluster, NodeCursor nodes) {
		checkCluster(cluster);
		// Same check as in extract. An empty cursor yields a new empty cluster, and moving all
		// nodes leaves the old cluster empty but still in place.
		List<Node> list = members(cluster, nodes);
		Cluster c = newClusterObject();
		for (DefaultListener l : listeners()) {
			// The split events carry only the two clusters, not the moved nodes.
			l.splitEvent(true, cluster, c);
		}
		for (Node node : list) {
			cluster.members.remove(node);
			c.members.add(node);
			clusterOf.put(node, c);
		}
		clusters.add(c);
		for (DefaultListener l : listeners()) {
			l.splitEvent(false, cluster, c);
		}
		return c;
	}

	/**
	 * Moves all nodes of the second cluster into the first and deletes the second.
	 * 
	 * @return the first cluster
	 */
	public Cluster merge(Cluster cluster, Cluster other) {
		checkCluster(cluster);
		checkCluster(other);
		// Merging a cluster with itself returns at once, without events.
		if (cluster == other) {
			return cluster;
		}
		for (DefaultListener l : listeners()) {
			l.mergeEvent(true, cluster, other);
		}
		for (Node node : other.members) {
			// Nodes of other come after the existing members in join order.
			cluster.members.add(node);
			clusterOf.put(node, cluster);
		}
		other.members.clear();
		clusters.remove(other);
		for (DefaultListener l : listeners()) {
			l.mergeEvent(false, cluster, other);
		}
		return cluster;
	}

	private void checkCluster(Cluster cluster) {
		// Cluster does not override equals, so this tests whether this exact object is among the
		// live clusters.
		if (!clusters.contains(cluster)) {
			throw new IllegalArgumentException("cluster not in this clustering: " + cluster);
		}
	}

	private static List<Node> toList(NodeCursor nodes) {
		List<Node> list = new ArrayList<Node>();
		// Advances the caller's cursor to its end.
		for (; nodes.ok(); nodes.next()) {
			list.add(nodes.node());
		}
		return list;
	}

	private static List<Node> members(Cluster cluster, NodeCursor nodes) {
		List<Node> list = toList(nodes);
		for (Node node : list) {
			if (!cluster.members.contains(node)) {
				throw new IllegalArgumentException("node " + node + " is not in cluster " + cluster);
			}
		}
		return list;
	}

	private static NodeCursor cursor(List<Node> nodes) {
		// A fresh cursor over the list, independent of later changes to the cluster.
		return new NodeList(nodes.iterator()).nodes();
	}

	// WEIGHTS AND EDGE COUNTS

	/** @return the weight of all edges */
	public double getOverAllWeight() {
		// All weight and edge-count queries delegate to edgePartition, which receives every event
		// of every operation.
		return edgePartition.getOverAllWeight();
	}

	/** @return the weight of the edges inside clusters */
	public double getInnerWeight() {
		return edgePartition.getInnerWeight();
	}

	/** @return the weight of the edges inside the cluster */
	public double getInnerWeight(Cluster cluster) {
		return edgePartition.getInnerWeight(cluster);
	}

	/** @return the weight of the edges not inside a cluster */
	public double getOuterWeight() {
		return edgePartition.getOuterWeight();
	}

	/** @return the weight of the edges with exactly one end in the cluster */
	public double getBorderWeight(Cluster cluster) {
		return edgePartition.getBorderWeight(cluster);
	}

	public int getInnerEdgeCount() {
		return edgePartition.getInnerEdgeCount();
	}

	public int getInnerEdgeCount(Cluster cluster) {
		return edgePartition.getInnerEdgeCount(cluster);
	}

	public int getBorderEdgeCount(Cluster cluster) {
		return edgePartition.getBorderEdgeCount(cluster);
	}

	public int getOuterEdgeCount() {
		return edgePartition.getOuterEdgeCount();
	}
}
