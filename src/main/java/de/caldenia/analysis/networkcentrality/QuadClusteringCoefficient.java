package de.caldenia.analysis.networkcentrality;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.N.u;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.b;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;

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
	 private V graph; // The hidden backend of the network.
	 private p [] nodeArr; // Node array of the backend.

	 private d [] edgeArr; // Edge array of the backend.
	 
	 int numEdges; // The current number of edges in the network.
	 private int numEdgesStart; // Starting number of edges.
	 private int currSnapshot; // The current snapshot we are on.
	 private int numSnapshots; // Number of snapshots we are making.



	 // Initialize network statistics.
	 private void init(V g) {
	 graph = g;
	 nodeArr = graph.getNodeArray();
	 edgeArr = graph.getEdgeArray();
	 numEdges = graph.E();

	 numEdgesStart = graph.E();
	 numSnapshots = (int)(100 * Math.log(graph.E()));
	 numSnapshots = 200;
	 currSnapshot = 0;
	 }

	 // Remove an edge from the analysis.
	 public void removeEdgeStatistics(u network, d e) {
	 network.hide(e);
	 numEdges--;
	 }
	 
	

	 // Average quadrangle clustering coefficient of the nodes.
	 public double getNetworkClusteringCoefficient() {
		 TriangleQuadrangleListingAlgorithm tqLister = new TriangleQuadrangleListingAlgorithm(false, false, true, false); // Run quadrangle calculations.
		 tqLister.doMainAnalysis(graph);
		 g qEdges = tqLister.getEdgeQuadranglesMap(graph); // Numbers of Quadrangles are edge weights here
		 double[] nodeVals = new double[this.graph.N()];
		 for(d e: edgeArr){
			 double qEdgeNum = qEdges.getDouble(e);
			 // Each edge's quadrangle count is added to both of its endpoints.
			 nodeVals[e.c().d()] += qEdgeNum;
			 nodeVals[e.d().d()] += qEdgeNum;
		 }
		 for (int i = 0; i < nodeArr.length; i++) {
			 // Nodes with a() below 2 keep their raw sum. a() * (a() - 1) is always even, so the
			 // integer division is exact; for example, a() = 4 gives 6.
			 if (nodeArr[i].a() >= 2) {
				 double maxQuadrangles = (double) (nodeArr[i].a()
						 * (nodeArr[i].a() - 1) / 2);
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
	  public void setEdgeAttribute(AttributeInterface<d> edgeAttrib) {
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
	double computeClusterQuality(V g, b clustering) {
		return 0;
	}
	@Override
	public ArrayList<FilterPosition> computeClusterQualityIncremental() {
		this.graph = this.network.getGraph2D();
		return computeClusterQualityA(network.getGraph2D(), edgeStrength.getDataMap());
	}
	
	public ArrayList<FilterPosition> computeClusterQualityA(V g, b edgeStrength) {
		init(g);
		ArrayList<FilterPosition> res = new ArrayList<FilterPosition>(g.E() + 1);
		// The first entry, with threshold -1, is for the whole graph and is added even without
		// strengths.
		res.add(new FilterPosition("QuadClusteringCoefficient", numEdges, getNetworkClusteringCoefficient(),-1));
				
		if (edgeStrength == null) {
			return res;
		}
		d[] sortedEdges = g.getEdgeArray();
		// sort the edges according to the edge attribute
		final b edgeS = edgeStrength;
		// Ascending order, so the weakest edges are removed first.
		Arrays.sort(sortedEdges, new Comparator<d>() {
			@Override
			public int compare(d o1, d o2) {
				return Double.compare(edgeS.getDouble(o1),
						edgeS.getDouble(o2));
			}
		});
		// compute the MST
		g maximumSpanningTree = SpanningTrees.MaxMST(g, edgeStrength, true,
				false);
		double currentThreshold = 0;
		double previousThreshold = 0;

		// Edges hidden in this block stay hidden only while it runs.
		try (ScopedGraphHider network = new ScopedGraphHider(graph)) {
			for (int i = 0; i < sortedEdges.length; i++) {
				d lowVal = sortedEdges[i];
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
	 * edges, N() = 100 and 200 snapshots give steps of 4.5 edges. The first entry comes once any
	 * edge has been removed, the next after more than 4.5, then after more than 9.
	 */
	private void addSnapshotStatistic(ArrayList<FilterPosition> res, double threshold) {
		
		 // Make a snapshot of the clustering coefficient if
		 // we delete more than (1 / numSnapshots) percent of the edges.
			 if ((numEdgesStart - this.numEdges) > (currSnapshot * (numEdgesStart - graph.N()) * 1.0 / numSnapshots)) {
		 currSnapshot++;

		 res.add(new FilterPosition(METHOD_Name, numEdges, getNetworkClusteringCoefficient(),threshold));
		 }
	}


	public static void main(String[] args){
		V g = new V();
		
		p n1 = g.createNode();
		p n2 = g.createNode();
		p n3 = g.createNode();
		p n4 = g.createNode();
		p n5 = g.createNode();
		p n6 = g.createNode();
		p n7 = g.createNode();
		p n8 = g.createNode();
		p n9 = g.createNode();
		p n10 = g.createNode();
		
		d e1 = g.createEdge(n1, n2);
		d e2 = g.createEdge(n2, n3);
		d e3 = g.createEdge(n3, n1);
		d e4 = g.createEdge(n4, n3);
		d e5 = g.createEdge(n4, n5);
		d e6 = g.createEdge(n5, n6);
		d e7 = g.createEdge(n6, n7);
		d e8 = g.createEdge(n7, n5);

		// Triangle-Graph with no quadrangles
		d e9 = g.createEdge(n8, n9);
		d e10 = g.createEdge(n9, n10);
		d e11 = g.createEdge(n8, n10);
		
		d e12= g.createEdge(n4, n8);
		
		s nm = g.createNodeMap();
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
