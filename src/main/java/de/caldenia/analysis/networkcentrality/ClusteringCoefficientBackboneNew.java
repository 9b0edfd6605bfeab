/*
 * Measures how the average local clustering coefficient of a graph changes as edges are removed in
 * ascending order of strength, and records one FilterPosition per distinct strength threshold.
 * init lists triangles once and builds per-edge and per-node triangle counts. It also stores, for
 * each edge, the third nodes of its triangles and the other two edges of each of those triangles.
 * removeEdgeContribution then updates these structures and the running coefficient sum one edge at
 * a time, so nothing is recounted between thresholds. init must run before any removal.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

public class ClusteringCoefficientBackboneNew extends
ClusterQualityAnalysisIncremental {

	private Graph2D graph;
	/**
	 * Per edge, a HashSet of the third nodes of the triangles the edge lies in; set to null once
	 * the edge is removed.
	 */
	private EdgeMap edgeTriangleNode;
	/**
	 * Per edge, a LinkedHashSet of edge indices read two at a time. Each pair is the other two
	 * edges of one triangle through this edge, and insertion order keeps the two members of a pair
	 * next to each other.
	 */
	private EdgeMap edgeTriangleEdges;

	private ArrayList<FilterPosition> filters;

	/**
	 * When true, edges of the maximum spanning tree are skipped during removal, so numEdges never
	 * drops below the tree size.
	 */
	boolean keepUMSTedges = false;

	int[] edgeNumTriangles;
	int[] nodeNumTriangles;
	int[] nodeDegree;
	private Node[] nodeArr;
	private Edge[] edgeArr;

	/**
	 * Sum of every node's local coefficient, kept current by removeEdgeContribution so the average
	 * costs one division.
	 */
	double clusterCoeffSum = 0;
	private int numEdges;
	private double selectedThreshold;
	private boolean saveToAttr = true;

	public ClusteringCoefficientBackboneNew() {

	}

	public ClusteringCoefficientBackboneNew(boolean keepUMSTedges) {
		this.keepUMSTedges = keepUMSTedges;
	}

	@Override
	protected void doMainAnalysis() {
		this.filters = computeClusterQualityIncremental();
	}

	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		return ComputeClusterQualtiyAlgorithm(network.getGraph2D(),
				edgeStrength.getDataMap());
	}

	private ArrayList<FilterPosition> ComputeClusterQualtiyAlgorithm(
			Graph2D graph, final DataMap edgeStrength) {

		init(graph);

		ArrayList<FilterPosition> list = new ArrayList<FilterPosition>(graph.edgeCount());
		// A null strength map yields an empty list, but init has already run by then.
		if (edgeStrength == null)
			return list;

		Edge[] edgeArray = graph.getEdgeArray();
		// Ascending sort, so the weakest edges are removed first.
		Arrays.sort(edgeArray, new Comparator<Edge>() {
			@Override
			public int compare(Edge o1, Edge o2) {
				return Double.compare(edgeStrength.getDouble(o1),
						edgeStrength.getDouble(o2));
			}
		});

		EdgeMap maxMST = null;
		if (keepUMSTedges) {
			maxMST = SpanningTrees
					.MaxMST(graph, edgeStrength, true, false);
		}

		double prevStrength = 0.0;
		double curStrength = 0.0;
		// The first entry describes the untouched graph under threshold 0.0.
		list.add(new FilterPosition("ClusteringCoefficent", numEdges,
				getClusteringCoefficient(), 0.0));
		for (int i = 0; i < edgeArray.length; i++) {
			Edge e = edgeArray[i];
			prevStrength = curStrength;
			curStrength = edgeStrength.getDouble(e);

			// first half of for-loop before the current threshold is reached
			if (i > 0 && prevStrength != curStrength) {
				// Logs the state once every edge of strength prevStrength is gone. Example with
				// strengths 1, 1, 2: at i=2 it logs the graph without both 1-edges under threshold
				// 1, and the final entry then shows it without the 2-edge too, under threshold 2.
				list.add(new FilterPosition("ClusteringCoefficient", numEdges,
						getClusteringCoefficient(), prevStrength));
			}

			if (!keepUMSTedges) {
				removeEdgeContribution(e);
			} else {
				// maxMST is only built when keepUMSTedges is true, which is the only way into this
				// branch.
				if (!maxMST.getBool(e))
					removeEdgeContribution(e);
			}

			// second half of for-loop after current threshold is reached
			if (i == (edgeArray.length - 1)) {
				list.add(new FilterPosition("ClusteringCoefficient", numEdges,
						getClusteringCoefficient(), curStrength));
			}
		}

		return list;
	}

	private void init(Graph2D graph) {
		this.graph = graph;

		numEdges = graph.edgeCount();
		edgeNumTriangles = new int[graph.edgeCount()];
		nodeNumTriangles = new int[graph.nodeCount()];
		nodeDegree = new int[graph.nodeCount()];
		nodeArr = graph.getNodeArray();
		edgeArr = graph.getEdgeArray();
		TriangleQuadrangleListingAlgorithm algo = new TriangleQuadrangleListingAlgorithm(
				true, true, false, false);
		algo.doMainAnalysis(graph);
		EdgeMap edgeTrianglesMap = algo.getEdgeTrianglesMap(graph);
		createOppositeHashSets(graph, algo);


		// Later lookups use e.index() and edgeArr[index], so position i is taken as the edge with
		// index i.
		for (int i = 0; i < edgeArr.length; i++) {
			edgeNumTriangles[i] = edgeTrianglesMap.getInt(edgeArr[i]);
		}
		for (int i = 0; i < nodeArr.length; i++) {
			Node curNode = nodeArr[i];
			nodeDegree[i] = curNode.degree();
			int triangles = 0;
			EdgeCursor inc = curNode.edges();
			while (inc.ok()) {
				triangles += edgeTrianglesMap.getInt(inc.edge());
				inc.next();
			}
			// every triangle at a node is counted by both of its incident edges
			triangles = triangles / 2;
			nodeNumTriangles[i] = (triangles);
		}

		for (int i = 0; i < nodeArr.length; i++) {
			double clusterCoeff = clusteringCoefficient(i);
			clusterCoeffSum += clusterCoeff;
		}
	}

	private void createOppositeHashSets(Graph2D graph,
			TriangleQuadrangleListingAlgorithm algo) {
		edgeTriangleEdges = graph.createEdgeMap();
		edgeTriangleNode = graph.createEdgeMap();

		EdgeMap edgeTrianglesMapE = algo.getCommonNeighborsEdgeMap(graph);
		EdgeMap edgeTrianglesMapN = algo.getCommonNeighborsMap(graph);

		for (Edge e : edgeArr) {
			Node[] trianglesN = (Node[]) edgeTrianglesMapN.get(e);
			HashSet<Node> neighSetN = new HashSet<Node>(trianglesN.length);
			for (Node triN : trianglesN) {
				neighSetN.add(triN);
			}
			edgeTriangleNode.set(e, neighSetN);

			int[] trianglesE = (int[]) edgeTrianglesMapE.get(e);
			LinkedHashSet<Integer> neighSetE = new LinkedHashSet<Integer>(
					trianglesE.length);
			for (int triE : trianglesE) {
				neighSetE.add(triE);
			}
			edgeTriangleEdges.set(e, neighSetE);
		}

		graph.disposeEdgeMap(edgeTrianglesMapE);
		graph.disposeEdgeMap(edgeTrianglesMapN);
	}

	/**
	 * Example: degree 4 gives 6 neighbor pairs, so with 3 triangles the result is 0.5. Nodes of
	 * degree below 2 give 0 but still enter the average.
	 */
	private double clusteringCoefficient(int nodeIndex) {
		double ret = 0.0;
		int degree = nodeDegree[nodeIndex];
		if (degree < 2)
			return 0.0;
		int triplets = degree * (degree - 1) / 2;
		return nodeNumTriangles[nodeIndex] / (double) triplets;
	}

	private double getClusteringCoefficient() {
		// Divides by every node, including those of degree under 2; with no nodes, 0.0/0 gives
		// NaN.
		return clusterCoeffSum / graph.nodeCount();
	}

	private void removeEdgeContribution(Edge e) {
		this.numEdges--;

		int ni1 = e.source().index();
		int ni2 = e.target().index();
		// The endpoints' old coefficients must leave the sum before their counts change, and the
		// new ones enter after, or the sum drifts from the true total.
		this.clusterCoeffSum -= (clusteringCoefficient(ni1) + clusteringCoefficient(ni2));
		int numberTriangles = edgeNumTriangles[e.index()];
		nodeNumTriangles[ni1] -= numberTriangles;
		nodeNumTriangles[ni2] -= numberTriangles;
		nodeDegree[ni1]--;
		nodeDegree[ni2]--;
		this.clusterCoeffSum += (clusteringCoefficient(ni1) + clusteringCoefficient(ni2));

		// the third node of each triangle through e loses that triangle
		for (Node n : (HashSet<Node>) edgeTriangleNode.get(e)) {
			// Same subtract, update, add pattern: the third node keeps its degree but loses one
			// triangle.
			this.clusterCoeffSum -= clusteringCoefficient(n.index());
			this.nodeNumTriangles[n.index()] -= 1;
			this.clusterCoeffSum += clusteringCoefficient(n.index());
		}

		// the triangle edges are stored pairwise, one pair per triangle
		Iterator<Integer> inc = ((LinkedHashSet<Integer>) edgeTriangleEdges
				.get(e)).iterator();
		while (inc.hasNext()) {
			// The two next() calls per pass rely on the pairwise layout, so the set must hold an
			// even number of entries.
			int ei1 = inc.next();
			int ei2 = inc.next();
			Edge e1 = edgeArr[ei1];
			Edge e2 = edgeArr[ei2];
			updateTriangleNodes(e, e1);
			updateTriangleNodes(e, e2);
			updateTriangleEdges(e, e1, e2);
		}
		// Clearing e's own data leaves the removed edge with no triangles; the partner updates
		// above already dropped e from its neighbors' sets.
		edgeNumTriangles[e.index()] = 0;
		edgeTriangleNode.set(e, null);
		edgeTriangleEdges.set(e, null);
	}

	/**
	 * Removes both e and the partner from each partner's pair list, so a whole pair disappears and
	 * the remaining entries stay aligned for two-at-a-time reading.
	 */
	private void updateTriangleEdges(Edge e, Edge e1, Edge e2) {
		LinkedHashSet<Integer> e1te = (LinkedHashSet<Integer>) edgeTriangleEdges
				.get(e1);
		LinkedHashSet<Integer> e2te = (LinkedHashSet<Integer>) edgeTriangleEdges
				.get(e2);
		e1te.remove(e.index());
		e1te.remove(e2.index());
		e2te.remove(e.index());
		e2te.remove(e1.index());
	}

	/**
	 * e1 loses the triangle through e. Only the endpoint of e that is not on e1 is in e1's node
	 * set, so removing the other endpoint has no effect.
	 */
	private void updateTriangleNodes(Edge e, Edge e1) {
		edgeNumTriangles[e1.index()]--;
		HashSet<Node> e1n = (HashSet<Node>) edgeTriangleNode.get(e1);
		e1n.remove(e.source());
		e1n.remove(e.target());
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
	double computeClusterQuality(Graph2D graph, DataMap edgeStrength) {
		return 0;
	}

	public ArrayList<FilterPosition> getFilters() {
		return this.filters;
	}

	public void setSaveToAttr(boolean b) {
		this.saveToAttr = b;
	}

}
