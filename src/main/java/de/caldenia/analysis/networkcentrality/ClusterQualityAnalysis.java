/*
 * Base for measures that score a node clustering as one number. doMainAnalysis takes the network's
 * graph, unwraps the cluster attribute and the optional edge-weight attribute into data maps,
 * hands them to the subclass's computeClusterQuality and stores the result as a decimal network
 * attribute under netAttribName. The static computeClusterQuality instead builds a BorgattiPearson
 * or ModularityIndex for a Measure and runs it directly, with no network involved.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public abstract class ClusterQualityAnalysis extends AnalysisAlgorithm {

	/**
	 * Name of the created network attribute; setTargetAttributeName replaces this default.
	 */
	String netAttribName = "cluster quality";
	AttributeInterface<Node> clusterAttrib;
	AttributeInterface<Edge> edgeAttrib;


	protected void doMainAnalysis() {
        // The cluster attribute must be set first; without edge weights the measure gets null.
        double quality = computeClusterQuality(network.getGraph2D(),clusterAttrib, edgeAttrib);

    // A decimal attribute is created under the current name on each run and given the score.
    NetworkAttribute clusterQNetAttr = network.getNetworkAttributeManager().createAttribute(netAttribName, AttributeStructure.AttributeType.Decimal);

    clusterQNetAttr.set( quality );
	}

	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	public abstract String getDefaultAttributeName();

	public void setTargetAttributeName(String targetAttrib) {
		this.netAttribName = targetAttrib;
	}

	public void setClusterAttribute(AttributeInterface<Node> clusterAttrib) {
		this.clusterAttrib = clusterAttrib;
	}

	abstract double computeClusterQuality(Graph2D graph, DataMap clusters, DataMap edgeWeights);

	private double computeClusterQuality(Graph2D graph, AttributeInterface<Node> clusterAttrib, AttributeInterface<Edge> edgeAttrib) {
		DataMap clusterData = clusterAttrib.getDataMap();
		DataMap edgeData = edgeAttrib == null ? null : edgeAttrib.getDataMap();

		return computeClusterQuality(graph, clusterData, edgeData);
	}

	public enum Measure {
		BorgattisN,
		Modularity;

		/**
		 * Modularity prints in lower case.
		 */
		public String toString(){
			switch(this){
				case BorgattisN: return "BorgattisN";
				case Modularity: return "modularity";
			}
			// Only reached for a constant missing from the switch.
			throw new IllegalArgumentException();
		}
	}

	public static double computeClusterQuality(Measure measure, Graph2D graph, AttributeInterface<Node> clusterAttrib){
		return computeClusterQuality(measure, graph, clusterAttrib.getDataMap(), null);
	}

	/**
	 * A fresh measure object is built per call, so no state carries over between calls.
	 */
	public static double computeClusterQuality(Measure measure, Graph2D graph, DataMap clusterData, DataMap edgeData){
		if (measure == Measure.BorgattisN) {
			return (new BorgattiPearson()).computeClusterQuality(graph, clusterData, edgeData);
		} else if (measure == Measure.Modularity) {
			return (new ModularityIndex()).computeClusterQuality(graph, clusterData, edgeData);
		}
		// A null measure matches neither branch and ends here too.
		throw new IllegalArgumentException("Measure Index not known.");
	}

	public void setEdgeWeights(AttributeInterface<Edge> edgeAttrib) {
		this.edgeAttrib = edgeAttrib;
	}
}
