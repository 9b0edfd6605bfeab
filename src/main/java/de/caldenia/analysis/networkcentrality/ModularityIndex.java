package de.caldenia.analysis.networkcentrality;

import java.util.HashMap;
import java.util.HashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Modularity index of a node clustering: the sum over all clusters of the
 * fraction of edge weight within the cluster minus the squared fraction of
 * the degree sum belonging to the cluster.
 */
public class ModularityIndex extends ClusterQualityAnalysis {

	@Override
	public String getDefaultAttributeName() {
		return "modularity";
	}

	/**
	 * Compute modularity metric
	 * 
	 * @param graph
	 * @param nodeCluster
	 * @param edgeWeight
	 * @return the modularity index for the given cluster assignment
	 */
	@Override
	double computeClusterQuality(Graph2D graph, DataMap nodeCluster, DataMap edgeWeight) {
		if (graph.edgeCount() == 0) {
			// this happens for example, if all edges of a network have been
			// filtered out.
			return 0;
		}
		// first: compute number of edges within clusters and edge degrees of
		// nodes
		// and the overall number of edges in the network
		Node[] nodes = graph.getNodeArray();
		// prepare datastructes
		HashMap<Object, Double> edgesWithin = new HashMap<Object, Double>();
		HashMap<Object, Double> degreeSums = new HashMap<Object, Double>();
		HashSet<Object> clusterSet = new HashSet<Object>();
		for (Node n : nodes)
			clusterSet.add(nodeCluster.get(n));
		// Every cluster value seen on a node gets zero entries, so the later get calls never
		// return null.
		for (Object cluster : clusterSet) {
			edgesWithin.put(cluster, Double.valueOf(0));
			degreeSums.put(cluster, Double.valueOf(0));
		}
		// measure structure
		double linkWeights = 0;
		double[] edgeDegrees = new double[graph.nodeCount()];
		for (Edge edge : graph.getEdgeArray()) {
		    double weight = 1;
		    if (edgeWeight != null) weight = edgeWeight.getDouble(edge);
		    edgeDegrees[edge.source().index()] += weight;
		    // When isSelfLoop() is true only source() is credited, so that edge adds its weight to a single
		    // degree entry.
		    if (!edge.isSelfLoop()) {
		    	edgeDegrees[edge.target().index()] += weight;
		    }
		    linkWeights += weight;
			// if both ends of the edge belong to the same cluster
			// increase edges within value
			Node n1 = edge.source();
			Node n2 = edge.target();
			Object c1 = nodeCluster.get(n1);
			Object c2 = nodeCluster.get(n2);
			// Cluster values must be non-null, because equals is called on c1.
			if (c1.equals(c2)) {
				edgesWithin.put(c1, edgesWithin.get(c1) + weight);
			}
		}
		for (Node n : nodes) {
			Object cluster = nodeCluster.get(n);
			degreeSums.put(cluster, degreeSums.get(cluster) + edgeDegrees[n.index()]);
		}
		// compute and sum up fractions
		double result = 0;
		for (Object cluster : clusterSet) {
			double ei = edgesWithin.get(cluster) / linkWeights;
			edgesWithin.put(cluster, ei);
			// For example, two triangles joined by one edge give each cluster e = 3/7 and a =
			// 7/14, so the total is 2 * (3/7 - 0.25) ≈ 0.357.
			double ai = degreeSums.get(cluster) / (2 * linkWeights);
			degreeSums.put(cluster, ai);
			result += ei - (ai * ai);
		}
		return result;
	}

}
