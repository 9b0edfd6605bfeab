/*
 * Tracks weighted clustering coefficients while edges are removed in ascending order of strength,
 * never removing edges of the maximum spanning tree. init lists triangles and builds per-edge and
 * per-node triangle counts, per-edge triangle node and edge-pair sets, each node's set of
 * remaining incident edges, and a copy of the edge strengths. removeEdgeStatistics updates those
 * structures for one removed edge. addCoefficients recomputes, over the remaining edges, the
 * average coefficient under four ways of weighting a pair of edges and adds four FilterPosition
 * entries per call. The weightingType field is read only by toString.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class ClusteringCoefficientBackboneWeighted extends
		ClusterQualityAnalysisIncremental {

	public enum WeightingType {min, max, mean, meanGeometric;
	
		@Override
		public String toString() {
			if (this == min)
				return "min";
			if (this == max)
				return "max";
			if (this == mean)
				return "mean";
			if (this == meanGeometric)
				return "meanGeometric";
			return "null";
		}
	};

	/**
	 * Read only by toString; addCoefficients always evaluates all four types.
	 */
	WeightingType weightingType = WeightingType.mean;
	private Graph2D graph;
	private EdgeMap edgeTriangleNode;
	private EdgeMap edgeTriangleEdges;
	int[] edgeNumTriangles;
	int[] nodeNumTriangles;
	int[] nodeDegree;
	private Node[] nodeArr;
	private Edge[] edgeArr;

	double clusterCoeffSum = 0;
	private int numEdges;
	/**
	 * Per node, a HashSet of indices of its remaining incident edges. Its size must stay equal to
	 * nodeDegree, because addCoefficients sizes an array by nodeDegree and fills it from this set.
	 */
	private NodeMap nodeEdges;
	/**
	 * Strengths copied in init and indexed by edge index; removals never change them.
	 */
	private double[] edgeStrengthVal;
	private int numEdgesStart;
	private int numSnapshots;
	private int currSnapshot;

	private void init(Graph2D graph) {
		this.graph = graph;

		this.numEdges = graph.edgeCount();
		this.numEdgesStart = graph.edgeCount();
		this.numSnapshots = (int) (100 * Math.log(graph.edgeCount()));
		// numSnapshots ends at 100 whatever the edge count.
		this.numSnapshots = 100;
		this.currSnapshot = 0;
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
			double clusterCoeff = clusterCoefficient(i);
			clusterCoeffSum += clusterCoeff;
		}

		nodeEdges = graph.createNodeMap();
		for (Node n : nodeArr) {
			HashSet<Integer> edges = new HashSet<Integer>(n.degree());
			EdgeCursor iter = n.edges();
			while (iter.ok()) {
				edges.add(iter.edge().index());
				iter.next();
			}
			nodeEdges.set(n, edges);
		}
		edgeStrengthVal = new double[graph.edgeCount()];
		for (int i = 0; i < edgeArr.length; i++) {
			// Reads the edgeStrength field, not the map passed to computeClusteringCoefficient.
			edgeStrengthVal[i] = edgeStrength.getDouble(edgeArr[i]);
		}
	}

	/**
	 * Adds entries only when the removed-edge count passes the next step, where a step is
	 * (numEdgesStart - nodeCount) / numSnapshots. Example: 1100 edges, 100 nodes and 100 snapshots
	 * give steps of 10, so entries fire after more than 0, 10, 20, ... removals.
	 */
	private void addSnapshotStatistic(ArrayList<FilterPosition> list,
			double currStrength) {
		if ((numEdgesStart - numEdges) > currSnapshot
				* ((numEdgesStart - graph.nodeCount()) * 1.0 / numSnapshots)) {
			currSnapshot++;
			addCoefficients(list, currStrength);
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
	 * Example: degree 3 gives 3 neighbor pairs, so with 1 triangle the result is 1/3. Degree below
	 * 2 gives 0.
	 */
	private double clusterCoefficient(int nodeIndex) {
		double ret = 0.0;
	int degree = nodeDegree[nodeIndex];
	if (degree < 2)
		return 0.0;
	int triplets = degree * (degree - 1) / 2;
	return nodeNumTriangles[nodeIndex] / (double) triplets;
}

/**
 * Subtracts the old coefficients of both endpoints and of every triangle third node, updates all
 * counts and sets, then adds the new coefficients back. The endpoints' incident-edge sets also
 * lose e, which keeps them the same size as nodeDegree.
 */
public void removeEdgeStatistics(Edge e) {
	this.numEdges--;
	((HashSet<Integer>) nodeEdges.get(e.source())).remove(e.index());
	((HashSet<Integer>) nodeEdges.get(e.target())).remove(e.index());
	int ni1 = e.source().index();
	int ni2 = e.target().index();
	this.clusterCoeffSum -= clusterCoefficient(ni1);
	this.clusterCoeffSum -= clusterCoefficient(ni2);
	int numberTriangles = edgeNumTriangles[e.index()];
	// removing contributions from all nodes that formed a triangle with e
	for (Node n : (HashSet<Node>) edgeTriangleNode.get(e)) {
		// The third node's old value must leave the sum before its triangle count drops.
		this.clusterCoeffSum -= clusterCoefficient(n.index());
		this.nodeNumTriangles[n.index()] -= 1;
	}
	nodeNumTriangles[ni1] -= numberTriangles;
	nodeNumTriangles[ni2] -= numberTriangles;
	nodeDegree[ni1]--;
	nodeDegree[ni2]--;

	LinkedHashSet<Integer> edgeTriangleList = (LinkedHashSet<Integer>) edgeTriangleEdges
			.get(e);
	// Each partner edge loses the triangle with e. Only the endpoint of e that is not on that
	// partner is in its node set.
	for (int nei : edgeTriangleList) {
		edgeNumTriangles[nei]--;
		Edge toChange = edgeArr[nei];
		HashSet<Node> tn = (HashSet<Node>) edgeTriangleNode.get(toChange);
		tn.remove(e.source());
		tn.remove(e.target());
	}
	// the triangle edges are stored pairwise, one pair per triangle
	Iterator<Integer> inc = edgeTriangleList.iterator();
	while (inc.hasNext()) {
		// Removing e and the partner from each partner's list drops whole pairs, so the remaining
		// entries stay aligned for two-at-a-time reading.
		int ei1 = inc.next();
		int ei2 = inc.next();
		Edge e1 = edgeArr[ei1];
		Edge e2 = edgeArr[ei2];
		HashSet<Integer> e1te = (HashSet<Integer>) edgeTriangleEdges.get(e1);
		e1te.remove(e.index());
		e1te.remove(ei2);
		HashSet<Integer> e2te = (HashSet<Integer>) edgeTriangleEdges.get(e2);
		e2te.remove(e.index());
		e2te.remove(ei1);
	}
	this.clusterCoeffSum += clusterCoefficient(ni1);
	this.clusterCoeffSum += clusterCoefficient(ni2);
	// adding contributions of all nodes that formed a triangle with e
	for (Node n : (HashSet<Node>) edgeTriangleNode.get(e)) {
		// e's node set is still intact here because it is cleared only below.
		this.clusterCoeffSum += clusterCoefficient(n.index());
	}

	edgeNumTriangles[e.index()] = 0;
	edgeTriangleNode.set(e, null);
	edgeTriangleEdges.set(e, null);
}

/**
 * Rebuilds the coefficients from scratch for all four weightings. For each node, the possible
 * value is summed over every pair of its remaining incident edges. The actual value is summed, for
 * each triangle corner at the node, over its two triangle edges. The ratio is then averaged over
 * all nodes.
 */
private void addCoefficients(ArrayList<FilterPosition> list, double strength) {
HashMap<Node, double[]> nodeInfo = new HashMap<Node, double[]>(4);
WeightingType[] weightingTypes = { WeightingType.min, WeightingType.max,
		WeightingType.mean, WeightingType.meanGeometric };
double[][] triplesPossible = new double[nodeArr.length][weightingTypes.length];
for (int i = 0; i < nodeArr.length; i++) {
	Node n = nodeArr[i];
	double[] triplesPoss = new double[weightingTypes.length];
	if (nodeDegree[n.index()] >= 2) {
		// Sized by nodeDegree and filled from nodeEdges, so the two must agree.
		Integer[] neighbors = new Integer[nodeDegree[n.index()]];
		int counter = 0;
		for (Integer nei : (HashSet<Integer>) nodeEdges.get(n)) {
			neighbors[counter++] = nei;
		}
		for (int j = 0; j < neighbors.length - 1; j++) {
			double w1 = edgeStrengthVal[neighbors[j]];
			for (int k = j + 1; k < neighbors.length; k++) {
				double w2 = edgeStrengthVal[neighbors[k]];
				for (int l = 0; l < weightingTypes.length; l++) {
					triplesPoss[l] += getWeightedTripleValue(
							weightingTypes[l], w1, w2);
				}
			}
		}
	}
	for (int j = 0; j < weightingTypes.length; j++) {
		triplesPossible[i][j] = triplesPoss[j];
	}
}

double[][] triples = new double[nodeArr.length][weightingTypes.length];
for (Edge edge : edgeArr) {
	HashSet<Node> neigh = (HashSet<Node>) edgeTriangleNode.get(edge);
	LinkedHashSet<Integer> triangles = (LinkedHashSet<Integer>) edgeTriangleEdges
			.get(edge);
	// Removed edges have null sets and are skipped.
	if (neigh == null || triangles == null)
		continue;
	Iterator<Integer> triCursor = triangles.iterator();
	while (triCursor.hasNext()) {
		Integer edgeNodeInd1 = triCursor.next();
		Integer edgeNodeInd2 = triCursor.next();
		Edge te1 = edgeArr[edgeNodeInd1];
		Edge te2 = edgeArr[edgeNodeInd2];
		// The two edges of a pair meet at the triangle corner opposite this edge, and this picks
		// that shared endpoint. Each triangle is reached from each of its three edges, so every
		// corner gets its own two edges' weight once.
		Node node = (te1.source() == te2.source() || te1.source() == te2.target()) ? te1.source() : te1.target();
		double w1 = edgeStrengthVal[edgeNodeInd1];
		double w2 = edgeStrengthVal[edgeNodeInd2];
		for (int i = 0; i < weightingTypes.length; i++) {
			triples[node.index()][i] += getWeightedTripleValue(
					weightingTypes[i], w1, w2);
		}
	}
}

double[] result = new double[weightingTypes.length];
this.clusterCoeffSum = 0.0;
for (int i = 0; i < nodeArr.length; i++) {
	for (int j = 0; j < weightingTypes.length; j++) {
		// Nodes with nothing possible (degree under 2, or weights summing to zero) add nothing but
		// still count in the divisor.
		if (triplesPossible[i][j] > 0.0)
			result[j] += triples[i][j] / triplesPossible[i][j];
	}
}
for (int i = 0; i < weightingTypes.length; i++) {
	result[i] = result[i] / graph.nodeCount();
}
for (int i = 0; i < weightingTypes.length; i++) {
	// Entry names take the form "ClusteringCoeffmin", "ClusteringCoeffmax" and so on.
	list.add(new FilterPosition("ClusteringCoeff"
			+ weightingTypes[i].toString(), numEdges, result[i],
			strength));
}
}

/**
 * Example with strengths 2 and 8: min 2, max 8, mean 5, meanGeometric 4. A null type matches no
 * branch and gives -1.
 */
private double getWeightedTripleValue(WeightingType type, double e1,
		double e2) {
	double ret = 0.0;
	if (type == WeightingType.min) {
		ret = Math.min(e1, e2);
	} else if (type == WeightingType.max) {
		ret = Math.max(e1, e2);
	} else if (type == WeightingType.mean) {
		ret = 0.5 * (e1 + e2);
	} else if (type == WeightingType.meanGeometric) {
		ret = Math.sqrt(e1 * e2);
	} else {
		return -1;
	}
	return ret;
}

	/**
	 * Computes the moving average of the given values over a window of the
	 * given size.
	 * @param values
	 * @param avgWindow
	 * @return the moving average at each position
	 */
	@SuppressWarnings("unused")
	private static double[] movingAverage(double[] values,
			final int avgWindow) {
		double[] movAvg = new double[values.length];
		// Example with window 3 and values 1, 2, 3, 4: averages 1, 1.5, 2, then 3 once the 1
		// leaves the window.
		MovingAverage average = new MovingAverage(avgWindow);
		for (int i = 0; i < values.length; i++) {
			average.newNum(values[i]);
			movAvg[i] = average.getAvg();
		}
		return movAvg;
	}

	/**
	 * Keeps a running sum of the last period values, so each average costs one division.
	 */
	private static class MovingAverage {
		private final Queue<Double> window = new LinkedList<Double>();
		private final int period;
		private double sum;

		public MovingAverage(int period) {
			this.period = period;
		}

		public void newNum(double num) {
			sum += num;
			// Adding before trimming keeps at most period values once the window is full.
			window.add(num);
			if (window.size() > period) {
				sum -= window.remove();
			}
		}

		public double getAvg() {
			if (window.isEmpty())
				return 0; // technically the average is undefined
			return sum / window.size();
		}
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
	double computeClusterQuality(Graph2D graph, DataMap edgeStrength) {
		return 0;
	}

	/**
	 * @param edgeStrengthAttr
	 *            the edgeStrengthAttr to set
	 */
	public void setEdgeAttribute(AttributeInterface<Edge> edgeStrengthAttr) {
		this.edgeStrength = edgeStrengthAttr;
	}

	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		graph = network.getGraph2D();
		return computeClusteringCoefficient(network.getGraph2D(),
				edgeStrength.getDataMap());
	}

	public ArrayList<FilterPosition> computeClusteringCoefficient(
			Graph2D graph, final DataMap edgeStrength) {
		init(graph);
		ArrayList<FilterPosition> list = new ArrayList<FilterPosition>(graph
				.edgeCount() + 1);

		// The four initial entries, with strength -1, describe the untouched graph and are added
		// even when the map is null.
		addCoefficients(list,-1);

		if (edgeStrength == null)
			return list;

		Edge[] edgeArray = graph.getEdgeArray();
		Arrays.sort(edgeArray, new Comparator<Edge>() {
			@Override
			public int compare(Edge o1, Edge o2) {
				return Double.compare(edgeStrength.getDouble(o1),
						edgeStrength.getDouble(o2));
			}
		});
		 // Always built here, so spanning tree edges are never removed in this class.
		 EdgeMap maxMST = SpanningTrees.MaxMST(graph, edgeStrength,
					true, false);

		double prevStrength = 0.0;
		double curStrength = 0.0;
		
		for (int i = 0; i < edgeArray.length; i++) {
			Edge e = edgeArray[i];
			prevStrength = curStrength;
			curStrength = edgeStrength.getDouble(e);

			// first half of for-loop before the current threshold is reached
			if (i > 0 && prevStrength != curStrength) {
				 // Records the state once all edges of strength prevStrength are removed, e.g.
				 // strengths 1, 1, 2 log entries under 1 at i=2 and under 2 after the loop's last
				 // removal.
				 addCoefficients(list, prevStrength);
			}

			// removes the edge unless it belongs to the maximum spanning tree
			if (!maxMST.getBool(e))
				removeEdgeStatistics(e);

			// second half of for-loop after current threshold is reached
			if (i == (edgeArray.length - 1)) {
				 addCoefficients(list, curStrength);
			}
		}

		return list;
	}
	/**
	 * Builds two disjoint triangles, n1-n2-n3 and n4-n5-n6, and runs with a null strength map,
	 * which makes computeClusteringCoefficient return after the initial entries.
	 */
	public static void main(String[] args) {
		Graph2D graph = new Graph2D();
		Node n1 = graph.createNode();
		Node n2 = graph.createNode();
		Node n3 = graph.createNode();
		Node n4 = graph.createNode();
		Node n5 = graph.createNode();
		Node n6 = graph.createNode();
		graph.createEdge(n1, n3);
		graph.createEdge(n2, n3);
		graph.createEdge(n2, n1);

		graph.createEdge(n4, n5);
		graph.createEdge(n5, n6);
		graph.createEdge(n6, n4);
		NodeMap nodemap = graph.createNodeMap();
		nodemap.set(n1, 1);
		nodemap.set(n2, 1);
		nodemap.set(n3, 1);
		nodemap.set(n4, 2);
		nodemap.set(n5, 2);
		nodemap.set(n6, 2);
		
		ClusteringCoefficientBackboneWeighted cc = new ClusteringCoefficientBackboneWeighted();
		cc.computeClusteringCoefficient(graph, null);
	}
	public ClusteringCoefficientBackboneWeighted() {
	}
	
	@Override
	public String toString() {
		// Takes the first ten characters of the simple name, giving for example "Clusteringmean".
		return this.getClass().getSimpleName().substring(0,10)+this.weightingType.toString();
	}
	public ClusteringCoefficientBackboneWeighted(
			WeightingType weightingType) {
		this.weightingType = weightingType;
	}

}
