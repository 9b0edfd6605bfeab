/*
 * Removes links round by round while a ScopedGraphHider holds them hidden, recording the component
 * labelling whenever the number of components grows, and picks the final partition after the
 * hider's scope closes. Each partition is an int array indexed by position in the node array,
 * turned into a NodeMap only for modularity scoring and for the result.
 */
package de.caldenia.analysis.clustering;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.base.Network;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.algo.Centrality;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Divisive clustering after Girvan and Newman: the links of highest betweenness are removed one
 * round after the other, and the connected components of the remaining network are the clusters.
 * With the modularity cut-off, the partition of highest modularity (on the whole network) among
 * all rounds is returned; otherwise the partition of the first round that splits a component.
 */
public class GirvanNewmanClustering extends GroupClusteringAlgorithm {

	private boolean directed = false;

	private boolean cutOffByHighestModularity = true;

	public void setIsDirected(boolean directed) {
		this.directed = directed;
	}

	public void setCutOffByHighestModularity(boolean cutOff) {
		this.cutOffByHighestModularity = cutOff;
	}

	@Override
	public NodeMap doCluster(Network net) {
		Graph2D graph = net.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		// the partitions, one per number of components, by position in nodes
		List<int[]> partitions = new ArrayList<int[]>();
		try (ScopedGraphHider hider = new ScopedGraphHider(graph)) {
			// The unsplit labelling goes first, so the list is never empty, even for a graph
			// without links.
			int[] current = components(graph, nodes);
			partitions.add(current);
			int componentCount = count(current);
			EdgeMap betweenness = graph.createEdgeMap();
			// Without the cut-off, the loop ends once a second partition is recorded, i.e. at the
			// first split; with the cut-off, it runs until every link is hidden.
			while (graph.edgeCount() > 0 && (cutOffByHighestModularity || partitions.size() < 2)) {
				Centrality.edgeBetweenness(graph, betweenness, directed, null);
				// -1 lies below any betweenness, so the first link resets the list. All links tied
				// at the maximum go in one round: values 3, 5, 5 hide both links of value 5.
				double max = -1;
				EdgeList highest = new EdgeList();
				for (Edge e : graph.getEdgeArray()) {
					double value = betweenness.getDouble(e);
					if (value > max) {
						max = value;
						highest.clear();
					}
					if (value == max) {
						highest.add(e);
					}
				}
				hider.hide(highest);
				current = components(graph, nodes);
				// Rounds that split nothing are not recorded.
				if (count(current) > componentCount) {
					componentCount = count(current);
					partitions.add(current);
				}
			}
			graph.disposeEdgeMap(betweenness);
		}

		// Without the cut-off, this is the first split, or the unsplit labelling if there were no
		// links.
		int[] chosen = partitions.get(partitions.size() - 1);
		if (cutOffByHighestModularity) {
			double best = Double.NEGATIVE_INFINITY;
			for (int[] partition : partitions) {
				NodeMap map = toNodeMap(graph, nodes, partition);
				double modularity = ClusterQualityAnalysis.computeClusterQuality(
						ClusterQualityAnalysis.Measure.Modularity, graph, map, null);
				graph.disposeNodeMap(map);
				// Strict comparison keeps the earliest partition among equal modularity values.
				if (modularity > best) {
					best = modularity;
					chosen = partition;
				}
			}
		}
		nodeResult = toNodeMap(graph, nodes, chosen);
		return nodeResult;
	}

	/** @return the component number of each node, by position */
	private static int[] components(Graph2D graph, Node[] nodes) {
		java.util.Map<Node, Integer> component = new java.util.HashMap<Node, Integer>();
		NodeList[] lists = GraphConnectivity.connectedComponents(graph);
		for (int c = 0; c < lists.length; c++) {
			for (NodeCursor nc = lists[c].nodes(); nc.ok(); nc.next()) {
				component.put(nc.node(), c);
			}
		}
		int[] result = new int[nodes.length];
		for (int k = 0; k < nodes.length; k++) {
			result[k] = component.get(nodes[k]);
		}
		return result;
	}

	private static int count(int[] partition) {
		int max = -1;
		for (int c : partition) {
			max = Math.max(max, c);
		}
		// Labels from components run 0..k-1, so the largest plus one is k; an empty array gives 0.
		return max + 1;
	}

	private static NodeMap toNodeMap(Graph2D graph, Node[] nodes, int[] partition) {
		NodeMap map = graph.createNodeMap();
		for (int k = 0; k < nodes.length; k++) {
			map.setInt(nodes[k], partition[k]);
		}
		return map;
	}
}
