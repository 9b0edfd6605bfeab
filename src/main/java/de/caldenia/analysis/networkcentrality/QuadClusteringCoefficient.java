package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * A clustering coefficient for quadrangles.
 * 
 * For this coefficient we count how many of the possible quadrangles that go
 * through a node (i.e., that use two of its neighbors) exist in a network. We
 * then normalize this count with the possible number of quadrangles to get the
 * clustering coefficient of this node. The clustering coefficent of the graph
 * is simply the average over all clustering coefficients of the nodes.
 * 
 * BEWARE: this implementation simply adds up the number of quadrangles of each
 * edge; nodes with a dense neighborhood might thus get a higher value.
 */

public class QuadClusteringCoefficient extends ClusterQualityAnalysisIncremental {
	private static final String METHOD_Name = "QuadClusteringCoefficient";

	 // Network data structures
	 private Graph2D graph; // The hidden backend of the network.
	 private Node [] nodeArr; // Node array of the backend.

	 private Edge [] edgeArr; // Edge array of the backend.
	 
	 int numEdges; // The current number of edges in the network.
	 private int numEdgesStart; // Starting number of edges.
	 private int currSnapshot; // The current snapshot we are on.
	 private int numSnapshots; // Number of snapshots we are making.



	 // Initialize network statistics.
	 private void init(Graph2D g) {
	 graph = g;
	 nodeArr = graph.getNodeArray();
	 edgeArr = graph.getEdgeArray();
	 numEdges = graph.edgeCount();

	 numEdgesStart = graph.edgeCount();
	 numSnapshots = (int)(100 * Math.log(graph.edgeCount()));
	 numSnapshots = 200;
	 currSnapshot = 0;
	 }

	 // Remove an edge from the analysis.
	 public void removeEdgeStatistics(GraphHider network, Edge e) {
	 network.hide(e);
	 numEdges--;
	 }
	 
	

	 // Average quadrangle clustering coefficient of the nodes.
	 public double getNetworkClusteringCoefficient() {
		 TriangleQuadrangleListingAlgorithm tqLister = new TriangleQuadrangleListingAlgorithm(false, false, true, false); // Run quadrangle calculations.
		 tqLister.doMainAnalysis(graph);
		 EdgeMap qEdges = tqLister.getEdgeQuadranglesMap(graph); // Numbers of Quadrangles are edge weights here
		 double[] nodeVals = new double[this.graph.nodeCount()];
		 for(Edge e: edgeArr){
			 double qEdgeNum = qEdges.getDouble(e);
			 // Each edge's quadrangle count is added to both of its endpoints.
			 nodeVals[e.source().index()] += qEdgeNum;
			 nodeVals[e.target().index()] += qEdgeNum;
		 }
		 for (int i = 0; i < nodeArr.length; i++) {
			 // Nodes with degree() below 2 keep their raw sum. degree() * (degree() - 1) is always even, so the
			 // integer division is exact; for example, degree() = 4 gives 6.
			 if (nodeArr[i].degree() >= 2) {
				 double maxQuadrangles = (double) (nodeArr[i].degree()
						 * (nodeArr[i].degree() - 1) / 2);
				 nodeVals[i] /= maxQuadrangles;
			 }
		 }
		 // Average the values.
		 double acc = 0;
		 for(double d: nodeVals){
			 acc += d;
		 }
		 // Divides by all nodes, including those left unnormalised. With no nodes this is 0.0 / 0,
		 // which gives NaN.
		 return acc / nodeVals.length;
	 }
	  public void setEdgeAttribute(AttributeInterface<Edge> edgeAttrib) {
		 this.edgeStrength= edgeAttrib;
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
	double computeClusterQuality(Graph2D g, DataMap clustering) {
		return 0;
	}
	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		this.graph = this.network.getGraph2D();
		return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
	}
	
	public ArrayList<FilterPosition> computeClusterQualityA(Graph2D g, DataMap edgeStrength) {
		init(g);
		ArrayList<FilterPosition> res = new ArrayList<FilterPosition>(g.edgeCount() + 1);
		// The first entry, with threshold -1, is for the whole graph and is added even without
		// strengths.
		res.add(new FilterPosition("QuadClusteringCoefficient", numEdges, getNetworkClusteringCoefficient(),-1));
				
		if (edgeStrength == null) {
			return res;
		}
		Edge[] sortedEdges = g.getEdgeArray();
		// sort the edges according to the edge attribute
		final DataMap edgeS = edgeStrength;
		// Ascending order, so the weakest edges are removed first.
		Arrays.sort(sortedEdges, new Comparator<Edge>() {
			@Override
			public int compare(Edge o1, Edge o2) {
				return Double.compare(edgeS.getDouble(o1),
						edgeS.getDouble(o2));
			}
		});
		// compute the MST
		EdgeMap maximumSpanningTree = SpanningTrees.MaxMST(g, edgeStrength, true,
				false);
		double currentThreshold = 0;
		double previousThreshold = 0;

		// Edges hidden in this block stay hidden only while it runs.
		try (ScopedGraphHider network = new ScopedGraphHider(graph)) {
			for (int i = 0; i < sortedEdges.length; i++) {
				Edge lowVal = sortedEdges[i];
				// check current threshold
				currentThreshold = edgeStrength.getDouble(lowVal);
				if (i > 0 && previousThreshold != currentThreshold) {
					// remember the last value for the previous attribute value
					addSnapshotStatistic(res, previousThreshold);
				}
				// take new edge into account
				if (!(maximumSpanningTree.getBool(lowVal))) {
					removeEdgeStatistics(network, lowVal);
				}
				// The last threshold has no following change, so its entry is requested here.
				if (i == sortedEdges.length - 1) {
					// store the value when reaching the last edge and thus all
					// edges are considered
					addSnapshotStatistic(res, currentThreshold);
				}
				previousThreshold = currentThreshold;
			}
		}
		return res;
	}

	/**
	 * Adds at most one entry per call, even if several steps were crossed. Example: 1000 starting
	 * edges, nodeCount() = 100 and 200 snapshots give steps of 4.5 edges. The first entry comes once any
	 * edge has been removed, the next after more than 4.5, then after more than 9.
	 */
	private void addSnapshotStatistic(ArrayList<FilterPosition> res, double threshold) {
		
		 // Make a snapshot of the clustering coefficient if
		 // we delete more than (1 / numSnapshots) percent of the edges.
			 if ((numEdgesStart - this.numEdges) > (currSnapshot * (numEdgesStart - graph.nodeCount()) * 1.0 / numSnapshots)) {
		 currSnapshot++;

		 res.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(),threshold));
		 }
	}


	public static void main(String[] args){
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

		// Triangle-Graph with no quadrangles
		Edge e9 = g.createEdge(n8, n9);
		Edge e10 = g.createEdge(n9, n10);
		Edge e11 = g.createEdge(n8, n10);
		
		Edge e12= g.createEdge(n4, n8);
		
		NodeMap nm = g.createNodeMap();
		nm.set(n1, 1);
		nm.set(n2, 1);
		nm.set(n3, 1);
		nm.set(n4, 1);
		nm.set(n5, 2);
		nm.set(n6, 2);
		nm.set(n7, 2);
		nm.set(n8, 3);
		nm.set(n9, 3);
		nm.set(n10, 3);
	}
}
