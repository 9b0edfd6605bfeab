/*
 * Marks a sparse backbone of a weighted graph as binary edge attributes. Outside Manual mode, an
 * edge is kept if it lies on a maximum spanning tree or if its weight reaches a threshold; in
 * Manual mode only the threshold counts. doTransformation sorts all weights in descending order
 * and derives the threshold from the chosen ThresholdType: the mean weight, a fixed edge count, a
 * fraction of the edge count, or several evenly spaced counts for Bins. sparsifyWithThreshold
 * takes each threshold, computes the kept edges and stores them under a name built from the result
 * name and a mode number. When a cluster attribute is set, it also records cluster quality for
 * each Measure on the kept edges.
 */
package de.caldenia.transformation.network;

import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis;
import de.caldenia.analysis.networkcentrality.ClusterQualityAnalysis.Measure;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.attributes.AttributeStructureManager;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.Network;
import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;
import de.caldenia.visualization.layout.backbone.SpanningTrees;

import java.util.Arrays;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;

/**
 * Implementation of the union of maximum spanning trees sparsification.
 */
public class SparsificationUnionMST extends TransformationAlgorithm {

	/**
	 * toString returns a short lower-case label for each constant.
	 */
	public enum ThresholdType {
		Mean, Bins, Manual, Quantile100;
		
		@Override
		public String toString() {
			switch(this) {
			case Mean:
				return "mean";
			case Bins:
				return "bins";
			case Manual:
				return "manual";
			case Quantile100:
				return "100-quantile";
			default:
				throw new IllegalArgumentException();
			}
		}
	};

	String mEdgeAttribName = "backbone";
	AttributeInterface<Edge> mEdgeWeight;
	ThresholdType mThresholdType = ThresholdType.Mean;

	/**
	 * In Manual mode this is the number of edges to keep, truncated to an int.
	 */
	private Double mThresholdValue = 0.0d;
	private Integer mNumBins = 5;
	/**
	 * Fraction of the edge count used by Quantile100 and set through setNumEdges; for example,
	 * 0.25 with 10 edges asks for ceil(2.5) = 3 edges.
	 */
	private Double mQuantile100 = 1.0d;
	
	private AttributeInterface<Node> clusterAttrib;	

	@Override
	public void doTransformation() {
		// compute distribution of edge weights
		Graph2D graph = network.getGraph2D();
		AttributeManager mgr = network.getEdgeAttributeManager();

		double[] edgeWeights = new double[graph.edgeCount()];
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			edgeWeights[i] = mEdgeWeight.getDouble(edges[i]);
		}
		
		Arrays.sort(edgeWeights);
		// sort in descending order
		reverseOrder(edgeWeights);
		
		switch (mThresholdType) {
		case Mean:
			double mean = 0;
			for (double val : edgeWeights) {
				mean += val;
			}
			mean = mean / edgeWeights.length;
			// Mode 0 names the result mEdgeAttribName_-1, because getAttributeName subtracts one.
			sparsifyWithThreshold(mean, graph, mgr, 0, network);
			break;
		case Bins:
			double binWidth = 1d / mNumBins;
			if(clusterAttrib != null){
				for (Measure m : Measure.values()) {
					double qual = ClusterQualityAnalysis.computeClusterQuality(m, network.getGraph2D(), clusterAttrib);
					// The _0_0_ names hold cluster quality on the full graph, before any edge is
					// dropped.
					String attName = mEdgeAttribName+"_0_0_"+m.toString();
					NetworkAttribute attr = network.getNetworkAttributeManager().createAttribute(attName, AttributeType.Decimal);
					attr.set(qual);
				}
			}
			WritePathDistances(1, network, null);
			// Example with 4 bins and 8 edges: binWidth is 0.25, so the loop asks for 2, 4 and 6
			// edges with modes 4, 3 and 2, writing attributes with the suffixes _3, _2 and _1.
			for(int i=0;i<mNumBins-1;i++){
				double threshold = getThresholdForNumEdges(edgeWeights, (int) Math.ceil( (i+1)*binWidth * graph.edgeCount()));
				sparsifyWithThreshold(threshold, graph, mgr, mNumBins-i, network);
			}
			// This last pass keeps the spanning-tree edges plus any edge weighing at least
			// Integer.MAX_VALUE; mode 999 gives the suffix _998.
			sparsifyWithThreshold(Integer.MAX_VALUE, graph, mgr, 999, network);
			break;
		case Manual:
			// mThresholdValue is truncated toward zero, so 3.9 asks for 3 edges.
			double threshold = getThresholdForNumEdges(edgeWeights, mThresholdValue.intValue());
			sparsifyWithThreshold(threshold, graph, mgr, 0, network);
			break;
		case Quantile100:
			double q = (mQuantile100 * graph.edgeCount());
			threshold = getThresholdForNumEdges(edgeWeights, (int) Math.ceil(q));
			sparsifyWithThreshold(threshold, graph, mgr, 0, network);
			break;
		default:
			throw new IllegalArgumentException();
		}

	}
	
	/**
	 * Returns the weight of the k-th largest edge, moved past ties so that equal weights are kept
	 * too. For example, [9,7,7,7,3] with k=2 gives 7, which includes three 7s. An empty array
	 * gives 0.
	 */
	private double getThresholdForNumEdges(double[] edgeWeights, int numOfEdgesToInclude) {
		double threshold=0;
		int countEdges=0;
		for(int i = 0; i<edgeWeights.length;i++){
			countEdges++;
			threshold = edgeWeights[i];
			// A requested count of zero or less already passes at the first element, so the top
			// weight and its ties are kept; a count beyond the array returns the smallest weight.
			if(countEdges < numOfEdgesToInclude) continue;
			else{
				if(i+1 == edgeWeights.length || edgeWeights[i+1]!=edgeWeights[i])break;
			}
		}
		return threshold;
	}
	private void sparsifyWithThreshold(double threshold, Graph2D g,
			AttributeManager<Edge> mgr, int behaviorMode, Network net) {
		// A fresh map is made per call, so each threshold's result does not depend on earlier
		// passes.
		EdgeMap edgesInBackbone = g.createEdgeMap();

		computeBackboneEdges(threshold, g, edgesInBackbone);
		
		if(clusterAttrib != null){
			// Both the quality attributes and the edge attribute use the same name stem from
			// getAttributeName.
			createClusterQualityAttribute(mgr, behaviorMode, threshold, edgesInBackbone, net);
		}
		createAttribute(mgr, behaviorMode, threshold, edgesInBackbone);
		WritePathDistances(behaviorMode,net,edgesInBackbone);
	}
	
	private void WritePathDistances(int m,Network net, EdgeMap edgesInBackbone){
		return;
	}
	
	private void createClusterQualityAttribute(AttributeManager<Edge> mgr, int behaviorMode, double threshold, EdgeMap edgesInBackbone, Network net) {
		String attName = getAttributeName(behaviorMode, threshold);
		AttributeStructureManager nmgr = net.getNetworkAttributeManager();
		// hide all edges not in backbone
			try (ScopedGraphHider hider = new ScopedGraphHider(net.getGraph2D())) {
				for (Edge e : net.getGraph2D().getEdgeArray()) {
					if (!edgesInBackbone.getBool(e)) {
						hider.hide(e);
					}
				}
				
				// compute quality of clustering for each measure
				for (Measure m : Measure.values()) {
					double qual = ClusterQualityAnalysis.computeClusterQuality(m, net.getGraph2D(),clusterAttrib);
					NetworkAttribute attr = (NetworkAttribute) nmgr.createAttribute(attName+"_"+m.toString(), AttributeType.Decimal);
					attr.set(qual);
				}
			}
	}

	private String getAttributeName(int behaviorMode, double threshold) {
		// The name depends on behaviorMode alone; for example, mode 5 gives mEdgeAttribName_4.
		return mEdgeAttribName + "_"+(behaviorMode-1);
	}

	private void createAttribute(AttributeManager<Edge> mgr, int behaviorMode, double threshold, final EdgeMap edgesInBackbone) {
		String attName = getAttributeName(behaviorMode, threshold);
		AttributeInterface<Edge> e = mgr.createAttribute(attName, AttributeType.Binary);
		e.set(edgesInBackbone);
	}

	private void computeBackboneEdges(double threshold, Graph2D g, EdgeMap edgesInBackbone) {
		// compute spanning trees
		EdgeMap T = SpanningTrees.MaxMST(g, mEdgeWeight.getDataMap(), true, false);

		for (Edge e : g.getEdgeArray()) {
			// Outside Manual mode a tree edge is kept whatever its weight; in Manual mode every
			// edge is tested against the threshold only.
			if (T.getBool(e) && mThresholdType != ThresholdType.Manual) {
				edgesInBackbone.setBool(e, true);
			} else {
				double val = mEdgeWeight.getDouble(e);
				// Edges tied with the threshold are kept because of the >= test, which matches how
				// getThresholdForNumEdges extends past ties.
				if (val >= threshold) {
					edgesInBackbone.setBool(e, true);
				} else {
					edgesInBackbone.setBool(e, false);
				}
			}
		}
	}

	/**
	 * Swaps pairs from both ends toward the middle; an odd-length array leaves its centre element
	 * in place.
	 */
	private static void reverseOrder(double[] array) {
		for (int i = 0; i < array.length / 2; i++) {
			int to = array.length - 1 - i;
			double temp = array[to];
			array[to] = array[i];
			array[i] = temp;
		}
	}
	
	public void setEdgeWeight(AttributeInterface<Edge> att){
		mEdgeWeight = att;
	}
	
	public void setResultName(String name){
		mEdgeAttribName = name;
	}
	
	public void setThresholdType(ThresholdType val){
		mThresholdType = val;
	}
	
	public void setThresholdValue(Double val){
		mThresholdValue = val;
	}
	
	public void setNumBins(Integer val){
		mNumBins = val;
	}
	
	public void setNumEdges(Double val){
		mQuantile100 = val;
	}
	
	public void setClusterAttribute(AttributeInterface<Node> clust){
		clusterAttrib = clust;
	}
}
