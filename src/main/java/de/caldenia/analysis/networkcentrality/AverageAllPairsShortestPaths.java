/*
 * Measures how the average shortest-path length changes as low-weight links are removed while
 * maximum-spanning-tree links are kept. computeClusterQualityA samples up to ten random pivot
 * nodes and records the starting average. It then walks the links in ascending weight order and
 * hides each link that is not in the spanning tree. Whenever the weight changes, and after the
 * last link, it may append a snapshot holding the edge count, the current pivot average and the
 * weight. init sets the shared graph, pivots, edge counts and snapshot counters, so it must run
 * before any snapshot or distance call.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Random;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class AverageAllPairsShortestPaths extends ClusterQualityAnalysisIncremental {

	private static final String METHOD_Name = "AvgShortestPath";

	private Graph2D graph;
	private Node[] nodeArr;
	private HashSet<Node> pivots;

	/**
	 * Count of links still visible; it drops with each hidden link and is compared with
	 * numEdgesStart to count removals.
	 */
	int numEdges;
	/** number of edges at the beginning. Used to calculate snapshots. */
	private int numEdgesStart;

	// both used to calculate percentage.
	private int currSnapshot;
	private int numSnapshots;

	public AverageAllPairsShortestPaths() {
		super();
	}

	private void init(Graph2D g) {

		graph = g;
		nodeArr = g.getNodeArray();
		numEdges = graph.edgeCount();
		numEdgesStart = graph.edgeCount();
		numSnapshots = (int) (100 * Math.log(graph.edgeCount()));
		numSnapshots = 100;
		currSnapshot = 0;
		pivots = new HashSet<Node>();
		int numPivots = 10;
		Random rand = new Random();
		// Pivots are drawn with replacement, so duplicates collapse in the set and fewer than ten
		// may remain. A graph without nodes makes nextInt throw.
		for (int i = 0; i < numPivots; i++)
			pivots.add(nodeArr[rand.nextInt(g.nodeCount())]);

	}

	/**
	 * Averages the finite shortest path distances from the pivot nodes to all
	 * other nodes.
	 */
	private double computeAverageShortestPath(Graph2D g, HashSet<Node> pivots) {
		double dist = 0;
		int count = 0;

		for (Node n : pivots) {

			// Distances are indexed by node index; unreachable nodes keep positive infinity and
			// are skipped, together with the pivot itself.
			double[] curDist = new double[g.nodeCount()];
			ShortestPaths.uniform(g, n, false, curDist);
			for (int i = 0; i < curDist.length; i++) {

				if (i != n.index() && curDist[i] != Double.POSITIVE_INFINITY) {
					dist += curDist[i];
					count++;
				}
			}

		}

		// If no pivot reaches any other node, count stays 0 and the result is NaN.
		return dist / count;

	}

	/**
	 * Hides the given edge with the given hider and decrements the edge count.
	 */
	public void removeEdgeStatistics(GraphHider hider, Edge e) {
		hider.hide(e);
		numEdges--;

	}

	public double getNetworkClusteringCoefficient() {
		// Returns the pivot-based average shortest-path length of the graph in its current hidden
		// state.
		return computeAverageShortestPath(graph, pivots);
	}

	public void setEdgeAttribute(AttributeInterface<Edge> edgeStrength) {
		this.edgeStrength = edgeStrength;
	}

	@Override
	protected void doMainAnalysis() {

	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.DecimalList;
	}

	@Override
	public String getDefaultAttributeName() {
		return "ClusterCoefficientIncremental";
	}

	@Override
	double computeClusterQuality(Graph2D layout, DataMap edgeAttribute) {
		return 0.0;
	}

	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		graph = network.getGraph2D();
		return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
	}

	public ArrayList<FilterPosition> computeClusterQualityA(Graph2D g, DataMap edgeWeightAttr) {
		init(g);

		ArrayList<FilterPosition> stat = new ArrayList<FilterPosition>(
				g.edgeCount() + 1);
		stat.add(
				new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(), -1.));

		// Without a weight attribute, only the starting snapshot is returned.
		if (edgeWeightAttr == null) {
			return stat;
		}

		Edge[] edges = g.getEdgeArray();
		// Ascending order means the lightest links are considered for removal first.
		Arrays.sort(edges, new Comparator<Edge>() {

			@Override
			public int compare(Edge o1, Edge o2) {
				return Double.compare(edgeWeightAttr.getDouble(o1), edgeWeightAttr.getDouble(o2));
			}
		});

		// The spanning-tree map is computed on the full graph before anything is hidden, and its
		// flagged links are never removed below.
		EdgeMap SpanningTree = SpanningTrees.MaxMST(g, edgeWeightAttr, true, false);

		double edgeWeightValue = 0.0;
		double lastEdgeWeightValue;

		try (ScopedGraphHider eh = new ScopedGraphHider(g)) {

			for (int i = 0; i < edges.length; i++) {
				final Edge e = edges[i];

				lastEdgeWeightValue = edgeWeightValue;
				edgeWeightValue = edgeWeightAttr.getDouble(e);

				// A snapshot is considered only at a weight boundary, so links sharing one weight
				// are processed together, and the snapshot carries the weight just finished.
				if (i > 0 && lastEdgeWeightValue != edgeWeightValue) {
					// add a point on the (x,y)-plane for the current result
					addSnapshotStatistic(stat, lastEdgeWeightValue);
				}
				if (!SpanningTree.getBool(e)) {
					this.removeEdgeStatistics(eh, e);
				}
				if (i == edges.length - 1)
					addSnapshotStatistic(stat, edgeWeightValue);
			}
		}
		return stat;
	}

	/**
	 * Adds the statistics of the current restricted network, if enough edges
	 * have been removed since the last snapshot.
	 *
	 * @param stat          list the snapshot is appended to.
	 * @param curbMinWeight edge weight stored with the snapshot.
	 */
	private void addSnapshotStatistic(ArrayList<FilterPosition> stat, double curbMinWeight) {
		// Number of deleted edges divided by number of possible deleted edges
		// should be greater than percentage of highest snapshot.
		if ((numEdgesStart - numEdges > currSnapshot * (numEdgesStart - graph.nodeCount()) * 1. / numSnapshots)) {
			// Reached when the removed links exceed currSnapshot times (starting links minus
			// nodes) divided by numSnapshots. With 1000 links, 100 nodes and 100 snapshots, each
			// step is 9 links, so at currSnapshot 2 more than 18 removals are needed. The first
			// check passes after any removal.
			currSnapshot++;
			stat.add(new FilterPosition(METHOD_Name, numEdges,
					getNetworkClusteringCoefficient(), curbMinWeight));
		}
	}

	public static void main(String[] argv) {

		Graph2D g = new Graph2D();
		Node n1 = g.createNode();
		Node n2 = g.createNode();
		Node n3 = g.createNode();
		Node n4 = g.createNode();
		Node n5 = g.createNode();
		Node n6 = g.createNode();
		Node n7 = g.createNode();
		Node n8 = g.createNode();
		Node n9 = g.createNode();
		Node n10 = g.createNode();

		Edge e1 = g.createEdge(n1, n2);
		Edge e2 = g.createEdge(n2, n3);
		Edge e3 = g.createEdge(n3, n1);
		Edge e4 = g.createEdge(n4, n3);
		Edge e5 = g.createEdge(n4, n5);
		Edge e6 = g.createEdge(n5, n6);
		Edge e7 = g.createEdge(n6, n7);
		Edge e8 = g.createEdge(n7, n5);
		Edge e9 = g.createEdge(n8, n9);
		Edge e10 = g.createEdge(n9, n10);
		Edge e11 = g.createEdge(n8, n10);
		Edge e12 = g.createEdge(n4, n8);

		NodeMap group = g.createNodeMap();
		group.set(n1, 1);
		group.set(n2, 1);
		group.set(n3, 1);
		group.set(n4, 1);
		group.set(n5, 2);
		group.set(n6, 2);
		group.set(n7, 2);
		group.set(n8, 3);
		group.set(n9, 3);
		group.set(n10, 3);

	}

}
