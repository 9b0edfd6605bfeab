/*
 * Marks each edge of the network graph as kept or dropped in a binary backbone map that becomes
 * the analysis result. doMainAnalysis collects the weights from mEdgeWeight and sorts them in
 * descending order. It then picks a threshold by ThresholdType: the mean weight, a manual value,
 * or the weight at which a share of the edges is reached. Edges at or above the threshold are
 * kept. With keepConnectivity set, edges marked by SpanningTrees.MaxMST are kept too. In devel
 * mode it also writes integer weight-rank attributes, so the setters, above all setEdgeWeight,
 * must be called before the analysis runs.
 */
package de.caldenia.visualization.layout.backbone;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;

import java.util.Arrays;
import java.util.Comparator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.P.Graph2D;

public class BackboneSparsificationDevel extends AnalysisAlgorithm{

	/*
	 * name of the output edge attribute
	 */
	String mEdgeAttribName =  "backbone";

	/*
	 * parameters of algorithm
	 */
	AttributeInterface<Edge> mEdgeWeight;
	
	boolean keepConnectivity = true;
	
	public static enum ThresholdType{Percentage, Mean, Manual;
	
		@Override
		public String toString(){
			switch(this){
			case Mean:
				return "mean";
			case Manual :
				return "manual";
			case Percentage:
				return "percentage";
			}
			throw new IllegalArgumentException();
		}
	};

	ThresholdType mThresholdType = ThresholdType.Mean;

	private Double mThresholdValue = 0.0;
	
	/**
	 * A fraction of the edge count, used only by the Percentage threshold: 1.0 selects every edge.
	 */
	private Double mPercentage = 1.0;
	

	EdgeMap backboneMap;

	@Override
	protected void doMainAnalysis() {
		Graph2D graph = network.getGraph2D();

		backboneMap = graph.createEdgeMap();
		network.getEdgeAttributeManager();

		double weights[] = new double[graph.edgeCount()];
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			Edge e = edges[i];
			weights[i] = mEdgeWeight.getDouble(e);			
		}
		Arrays.sort(weights);
		// getThresholdForNumEdges relies on this descending order.
		reverseOrder(weights);
		
		// compute threshold
		double threshold = 0;
		
		switch(this.mThresholdType){
		case Mean:
			double sum = 0.0;
			for(double w: weights){
				sum = sum + w;
			}
			threshold = sum / weights.length;		
			break;
		case Manual:
			threshold = this.mThresholdValue.doubleValue();
			break;
		case Percentage:
			// Example: 0.25 of 10 edges gives ceil(2.5) = 3 edges to select.
			threshold = getThresholdForNumEdges(weights, (int)Math.ceil((mPercentage*graph.edgeCount())));
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		EdgeMap maxtree = null;

		// With setUpperBound true, MaxMST marks every edge that joins two different components
		// when its weight group is processed, not just one tree; hasTieBreak false sorts by double
		// values.
		if(keepConnectivity) maxtree = SpanningTrees.MaxMST(graph, mEdgeWeight.getDataMap(), true, false);
		
		for (Edge e : graph.getEdgeArray()) {			
			// The comparison is >=, so every edge whose weight equals the threshold is kept.
			if (mEdgeWeight.getDouble(e) >= threshold) {
				backboneMap.setBool(e, true);
			} else {
				// maxtree is non-null only when keepConnectivity is true, and the && skips it
				// otherwise.
				if(keepConnectivity && maxtree.getBool(e)){
					backboneMap.setBool(e, true);
				} else{
					
					backboneMap.setBool(e, false);
				}
			}
		}

		
		if(Mediator.DEVEL_MODE){
			EdgeMap edgeRanks = graph.createEdgeMap();
			Arrays.sort(edges, new Comparator<Edge>(){
				public int compare(Edge o1, Edge o2) {
					return -new Double(mEdgeWeight.getDouble(o1)).compareTo(mEdgeWeight.getDouble(o2));
				}			
			});
			GraphHider hider = new GraphHider(graph);
			for (Edge e : edges) {
				if(!keepConnectivity || !maxtree.getBool(e)) hider.hide(e);				
			}
			// Dense ranks over the descending order: weights 5, 5, 3 get ranks 0, 0, 1.
			int currentRank = 0;
			edgeRanks.set(edges[0], currentRank);
			for(int i = 1; i < edges.length; i++){
				if(mEdgeWeight.getDouble(edges[i-1]) != mEdgeWeight.getDouble(edges[i])){
					currentRank++;
				} 
				edgeRanks.setInt(edges[i], currentRank);
			}
			
			setToEdgeAttribute("edgeRanks", edges, edgeRanks);
			
			// Spanning-tree edges are given rank 0, the heaviest rank, in the union attribute.
			for (Edge e : edges) {
				if(keepConnectivity && maxtree.getBool(e)){
					edgeRanks.setInt(e, 0);
				}				
			}
			
			setToEdgeAttribute("edgeRanksUnion", edges, edgeRanks);
		}
		edgeResult = backboneMap;

	}

	

	
	/**
	 * save the values into a new integer edge attribute
	 * 
	 * @param name name of the attribute
	 * @param edges edges to store
	 * @param values values of the edges
	 */
	private void setToEdgeAttribute(String name, Edge[] edges,
			EdgeMap values) {
		AttributeInterface attr = (AttributeInterface) network.getEdgeAttributeManager().createAttribute(name, AttributeStructure.AttributeType.Integer);
		for (Edge e : edges) {
			attr.setInt(e, values.getInt(e));
		}
	}

	/**
	 * compute a threshold for a number of selected edges
	 * @param weights weights sorted in descending order
	 * @param numEdgesSelected minimum number of edges to select
	 * @return the threshold
	 */
	private double getThresholdForNumEdges(double[] weights, int numEdgesSelected) {
		double threshold = 0;
		int n = 0;
		// Walks the descending weights and stops only once enough edges are counted and the next
		// weight differs, so ties with the last chosen weight are included. Example: weights 9, 7,
		// 7, 4 and 2 edges continue past index 1 (next is 7), break at index 2 and return 7, which
		// selects 3 edges. If the count is never met, the smallest weight is returned; an empty
		// array gives 0.
		for(int i = 0; i < weights.length; i++){
			n = n + 1;
			threshold = weights[i];			
			if(n>=numEdgesSelected && i+1 < weights.length && weights[i+1] != weights[i]){
				break;
			}
		}			
		return threshold;			
	}

	

	
	/**
	 * reverse an array (which was sorted)
	 * @param ints the array to reverse
	 */
	private static void reverseOrder(double[] ints) {
		// Swaps in place from both ends; an odd-length middle element stays put.
		for (int i = 0; i < ints.length / 2; i++) {
			double tmp = ints[ints.length - 1 - i];
			ints[ints.length - 1 - i] = ints[i];
			ints[i] = tmp;
		}
	}

	/***
	 * 
	 * getters and setters
	 * 
	 */
	public void setResultName(String name) {
		mEdgeAttribName = name;

	}

	public String getResultName() {
		return mEdgeAttribName;
	}

	public void setThresholdType(ThresholdType thresholdType) {
		this.mThresholdType = thresholdType;

	}

	public void setThresholdValue(Double thresholdValue) {
		this.mThresholdValue = thresholdValue;
		
	}
	

	public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
		this.mEdgeWeight = edgeWeight;

	}

	public AttributeInterface<Edge> getEdgeWeight() {
		return mEdgeWeight;
	}

	public void setPercentage(double percentage) {
		this.mPercentage = percentage;
		
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Binary;
	}

	public void setKeepConnectivity(boolean keepConnectivity) {
		this.keepConnectivity = keepConnectivity;
		
	}

}
