/*
 * Computes the E-I index, (external − internal) / (external + internal) edge ends, where two nodes
 * are in the same group when the cluster attribute gives equal ints. The integer passed to
 * setScope picks one of three branches. Node and cluster scope fill a per-node results array that
 * is copied into nodeResult at the end. Network scope instead stores one value as a network
 * attribute. The cluster attribute is read without a null check in every branch, so
 * setClusterAttribute has to be called before the analysis runs.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Computes Krackhardt's E-I-Index. It may be computed as whole network
 * statistic, as cluster statistic (choose a cluster id attribute), or as a node
 * value.
 */
public class EIIndex extends CentralityAlgorithm {

	/**
	 * Codes for setScope. An unset scope field is 0, which selects NODES.
	 */
	public final int NODES = 0;
	public final int CLUSTER = 1;
	public final int NETWORK = 2;

	private int scope;
	private AttributeInterface<Node> cluster;

	/**
	 * Per-cluster tally of internal and external edge ends plus the member nodes. The constructor
	 * records the node that created the entry.
	 */
	private class hashObject {

		public hashObject(Node node) {
			nodesInCluster.add(node);
		}

		public int inCount = 0;
		public int outCount = 0;
		public HashSet<Node> nodesInCluster = new HashSet<Node>();
	};

	@Override
	protected void doCentralityAnalysis() {
		final Graph2D g = network.getGraph2D();
		final Edge[] edges = g.getEdgeArray();
		final Node[] nodes = g.getNodeArray();

		final double[] results = new double[nodes.length];

		// node scope
		if (scope == NODES) {
			// Both arrays are indexed by node.index(). in counts edges to the node's own cluster,
			// and out counts edges to other clusters.
			final int[] in = new int[nodes.length];
			final int[] out = new int[nodes.length];
			int index;
			for (final Node node : nodes) {
				for (final EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
					final Edge adj = ec.edge();
					// A self-loop matches the first branch only, so it counts once as internal.
					if (node == adj.source()) {
						if (cluster.getInt(adj.target()) != cluster.getInt(node)) {
							index = node.index();
							out[index] = out[index] + 1;
						} else {
							index = node.index();
							in[index] = in[index] + 1;
						}
					} else if (node == adj.target()) {
						if (cluster.getInt(adj.source()) != cluster.getInt(node)) {
							index = node.index();
							out[index] = out[index] + 1;
						} else {
							index = node.index();
							in[index] = in[index] + 1;
						}
					}
				}
				final int index1 = node.index();
				// Nodes without edges keep 0. For example, 3 external and 1 internal edge give
				// (3−1)/4 = 0.5.
				if (in[index1] + out[index1] != 0) {
					results[node.index()] = ((double) (out[index1] - in[index1]))
							/ (out[index1] + in[index1]);
				}
			}
		}
		// cluster scope
		else if (scope == CLUSTER) {
			final HashMap<Integer, hashObject> map = new HashMap<Integer, hashObject>();
			for (final Node node : nodes) {
				// Nodes whose value equals the attribute's default value join no cluster and keep
				// result 0.
				if (cluster.get(node) != cluster.getDefaultValue()) {
					int actualCluster = cluster.getInt(node);
					if (!map.containsKey(actualCluster)) {
						map.put(actualCluster, new hashObject(node));
					} else {
						map.get(actualCluster).nodesInCluster.add(node);
					}

					// An edge between two clusters is counted once for each cluster, as external.
					for (final EdgeCursor ec = node.edges(); ec.ok(); ec
							.next()) {
						final Edge adj = ec.edge();
						// inner cluster edges are hidden once counted, so the
						// other endpoint does not count them again
						if (node == adj.source()) {
							if (cluster.getInt(adj.target()) != cluster
									.getInt(node)) {
								map.get(actualCluster).outCount++;
							} else {
								map.get(actualCluster).inCount++;
								g.hide(ec.edge());
							}
						} else if (node == adj.target()) {
							if (cluster.getInt(adj.source()) != cluster
									.getInt(node)) {
								map.get(actualCluster).outCount++;
							} else {
								map.get(actualCluster).inCount++;
								g.hide(ec.edge());
							}
						}
					}
				}
			}

			// restore the hidden inner cluster edges
			for (final Edge e : edges) {
				// The edges array was taken before any hiding, so it still reaches the hidden
				// edges that the graph no longer contains.
				if (!g.contains(e)) {
					g.unhide(e);
				}
			}

			for (final int clus : map.keySet()) {
				final hashObject object = map.get(clus);
				// For example, 2 external and 6 internal ends give −4/8 = −0.5. Every member node
				// of the cluster receives this same value.
				final double weight = (object.outCount + object.inCount == 0) ? 0
						: ((double) (object.outCount - object.inCount))
								/ (object.outCount + object.inCount);

				for (final Iterator<Node> it = object.nodesInCluster.iterator(); it
						.hasNext();) {
					results[it.next().index()] = weight;
				}
			}
		}
		// network scope
		else {
			// Each edge is seen from both endpoints, so both counts double and the ratio stays the
			// same.
			int in = 0;
			int out = 0;
			for (final Node node : nodes) {
				for (final EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
					final Edge adj = ec.edge();
					if (node == adj.source()) {
						if (cluster.getInt(adj.target()) != cluster.getInt(node)) {
							out = out + 1;
						} else {

							in = in + 1;
						}
					} else if (node == adj.target()) {
						if (cluster.getInt(adj.source()) != cluster.getInt(node)) {
							out = out + 1;
						} else {
							in = in + 1;
						}
					}
				}
			}

			// Here the result goes to the network attribute "EIIndex" and nodeResult is left
			// unset.
			network.getNetworkAttributeManager().createAttribute("EIIndex",
					getResultType(), ((double) (out - in)) / (out + in));
		}

		if (scope != NETWORK) {
			nodeResult = g.createNodeMap();
			for (final Node node : nodes) {
				nodeResult.set(node, results[node.index()]);
			}
		}
	}

	public EIIndex() {
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	public void setScope(int b) {
		scope = b;
	}

	public void setClusterAttribute(AttributeInterface<Node> clusterAttribute) {
		cluster = clusterAttribute;
	}
}
