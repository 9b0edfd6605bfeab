package de.caldenia.analysis.networkcentrality;

import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Phi coefficient between "same cluster" and "adjacent" over ordered node pairs. It is recomputed
 * while edges are removed in ascending strength order.
 */
public class PhiCoefficient extends ClusterQualityAnalysisIncremental {

	boolean neglectMissings = true;

	/**
	 * do not remove edges of the maximum spanning tree
	 */
	boolean keepUMSTedges = true;

	private int numEdges;

	public PhiCoefficient(boolean neglectMissings) {
		this.neglectMissings = neglectMissings;
	}

	public PhiCoefficient(boolean neglectMissings, boolean keepUMSTedges) {
		this(neglectMissings);
		this.keepUMSTedges = keepUMSTedges;
	}

	@Override
	public String getDefaultAttributeName() {
		return null;
	}

	@Override
	double computeClusterQuality(Graph2D g, DataMap clustering) {
	return 0;
	}

	@Override
	public ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> computeClusterQualityIncremental() {
		return computeClusterQualityIncremental(network.getGraph2D(),
				clusterAttrib.getDataMap(), edgeStrength.getDataMap());
	}

	public ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> computeClusterQualityIncremental(
			Graph2D g, DataMap clustering, DataMap edgeStrength) {

		// Returns null rather than an empty list for a null graph or when nodeCount() is zero.
		if (g == null || g.nodeCount() == 0) {
			return null;
		}

		Edge[] sortedEdges = g.getEdgeArray();
		// the missing values are remembered here
		boolean[] ignoreEdges = getMissingEdges(clustering, sortedEdges);
		// contingency table init
		int a = 0,// edges between nodes of same cluster and in G
				b = 0;// edges between nodes of differing clusters and in G
		int c, d;// non-adjacent pairs of nodes of the same cluster and the
		// remaining non-adjacent pairs
		int f;// number of ordered pairs of distinct nodes minus twice the number of edges

		// Nodes hidden here stay hidden only inside this block, and all four counts are taken
		// while they are hidden.
		try (ScopedGraphHider gh = new ScopedGraphHider(g)) {

			if (neglectMissings) {
				// hide all nodes with missing values, i.e. empty cluster
				// attribute values
				Node[] nodeArr = g.getNodeArray();
				for (int i = 0; i < nodeArr.length; i++) {
					if (clustering.get(nodeArr[i]).toString().equals("0")) {
						gh.hide(nodeArr[i]);
					}
				}
			}

			// calculate numbers a and b
			for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				if (clustering.get(e.source()).equals(clustering.get(e.target()))) {
					// Each edge covers two ordered pairs, hence the steps of two.
					a += 2;
				} else {
					b += 2;
				}
			}
			// calculate number of different kinds of non adjacent pairs of
			// Nodes
			HashMap<Object, Integer> nodeCountPerCluster = new HashMap<Object, Integer>();
			for (NodeCursor nodeCursor = g.nodes(); nodeCursor.ok(); nodeCursor.next()) {
				Object clusterId = clustering.get(nodeCursor.node());
				Integer oldValue = nodeCountPerCluster.get(clusterId);
				if (oldValue == null) {
					oldValue = 0;
				}
				nodeCountPerCluster.put(clusterId, oldValue + 1);
			}
			// calculate numbers c and d
			int q = 0;
			for (Map.Entry<Object, Integer> entry : nodeCountPerCluster.entrySet()) {
				q += (entry.getValue() * entry.getValue() - entry.getValue());
			}
			f = g.nodeCount() * g.nodeCount() - g.nodeCount() - 2 * g.edgeCount();
			c = q - a;
			d = f - c;

		}

		// Read after the try block, once the hider is closed.
		numEdges = g.edgeCount();

		// compute phi when taking all edges into account
		phi(a, c, b, d);

		int phiIdx = 0;

		ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> res = new ArrayList<ClusterQualityAnalysisIncremental.FilterPosition>(
				g.edgeCount());
		// The first entry, at threshold 0, holds phi for the whole graph.
		addResultPair(g, a, c, b, d, res, 0);

		// no data for thresholding and MST computation
		if (edgeStrength == null) {
			return res;
		}

		// sort the edges according to the edge attribute
		Arrays.sort(sortedEdges, new Comparator<Edge>() {
			@Override
			public int compare(Edge o1, Edge o2) {
				return Double.compare(edgeStrength.getDouble(o1),
						edgeStrength.getDouble(o2));
			}
		});

		// compute the MST
		EdgeMap maximumSpanningTree = SpanningTrees.MaxMST(g, edgeStrength, true,
				false);

		double currentThreshold;
		double previousThreshold = 0;
		int i = 0;
		for (Edge lowVal : sortedEdges) {
			// check current threshold
			currentThreshold = edgeStrength.getDouble(lowVal);
			// An entry is added only when the threshold changes. It records the state after every
			// edge with the previous value has been processed, so equal values share one entry.
			if (i > 0 && previousThreshold != currentThreshold) {
				// remember the last phi value for the previous attribute value
				addResultPair(g, a, c, b, d, res, previousThreshold);
			}
			// take new edge into account
			if (!(maximumSpanningTree.getBool(lowVal) && keepUMSTedges)) {
				// don't modify if lowVal is part of the MST
				// (and config allows keeping UMST)
				numEdges--;
				// only modify if this is not a missing
				if (!ignoreEdges[lowVal.index()]) {
					if (clustering.get(lowVal.source()).equals(
							clustering.get(lowVal.target()))) {
						// Two ordered pairs per edge, matching the steps of two used when
						// counting.
						a--;
						a--;
						c += 2;
					} else {
						b--;
						b--;
						d += 2;
					}
				}
			}
			// The last threshold has no following change to trigger its entry, so it is added
			// here.
			if (i == sortedEdges.length - 1) {
				// store the phi value when reaching the last edge and thus all
				// edges are considered
				addResultPair(g, a, c, b, d, res, currentThreshold);
			}
			previousThreshold = currentThreshold;
			i++;
		}

		return res;
	}

	private boolean[] getMissingEdges(DataMap clustering, Edge[] sortedEdges) {
		// the missing values are remembered here
		boolean[] ignoreEdges = new boolean[sortedEdges.length];
		if (!neglectMissings) {
			return ignoreEdges;
		}
		// check which edges should be ignored
		for (int i = 0; i < sortedEdges.length; i++) {
			// An edge is marked when either endpoint's cluster value prints as "0". When
			// neglectMissings is off, every entry stays false.
			if (clustering.get(sortedEdges[i].source()).toString().equals("0")
					|| clustering.get(sortedEdges[i].target()).toString()
							.equals("0")) {
				ignoreEdges[i] = true;
			}
		}
		return ignoreEdges;
	}

	private void addResultPair(Graph2D g, int a, int c, int b, int d,
			ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> res,
			double currentThreshold) {
		// compute phi
		double phi = phi(a, c, b, d);
		// remember the phi value for the current threshold
		res.add(new ClusterQualityAnalysisIncremental.FilterPosition("Phi",
				numEdges, phi, currentThreshold));

	}

	/**
	 * The formula is symmetric in its second and third arguments, so the call order (a, c, b, d)
	 * gives the same value. An empty row or column forces the numerator to 0, so the zero check
	 * also avoids 0 / 0. Example from main (two triangles, one per cluster): a = 12, b = 0, c = 0,
	 * d = 18, giving 216 / 216 = 1.
	 */
	private double phi(long a, long b, long c, long d) {
		long denration = (a * d - b * c);
		if (denration == 0) {
			return 0;
		} else {
			return denration
					/ (Math.sqrt(a + b) * Math.sqrt(c + d) * Math.sqrt(a + c) * Math
							.sqrt(b + d));
		}
	}

	public static void main(String[] args) {
		Graph2D g = new Graph2D();
		Node
		n1 = g.createNode(), n2 = g.createNode(), n3 = g.createNode(), n4 = g
				.createNode(), n5 = g.createNode(), n6 = g.createNode();
		g.createEdge(n1, n3);
		g.createEdge(n2, n3);
		g.createEdge(n2, n1);
		g.createEdge(n4, n5);
		g.createEdge(n5, n6);
		g.createEdge(n6, n4);
		NodeMap nm = g.createNodeMap();
		nm.set(n1, 1);
		nm.set(n2, 1);
		nm.set(n3, 1);
		nm.set(n4, 2);
		nm.set(n5, 2);
		nm.set(n6, 2);
		PhiCoefficient phi = new PhiCoefficient(false);
		ArrayList<ClusterQualityAnalysisIncremental.FilterPosition> cqp = phi
				.computeClusterQualityIncremental(g, nm, null);
		for(ClusterQualityAnalysisIncremental.FilterPosition cp: cqp){
			System.out.println(cqp);
		}

	}

}
