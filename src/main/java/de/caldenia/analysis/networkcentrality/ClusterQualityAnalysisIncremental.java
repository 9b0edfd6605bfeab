/*
 * Base for measures that, besides a single clustering score, can report a series of scores while
 * edges are filtered by strength. doMainAnalysis passes only the cluster data map to the subclass
 * and stores the result as a decimal network attribute under netAttribName. The edge strength, set
 * through setEdgeStrength, is meant for computeClusterQualityIncremental, whose entries are
 * FilterPosition objects. The static helpers run BorgattiPearson or ModularityIndex with null edge
 * weights.
 */
package de.caldenia.analysis.networkcentrality;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;

import java.util.ArrayList;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public abstract class ClusterQualityAnalysisIncremental extends AnalysisAlgorithm {

	String netAttribName = "cluster quality";
	AttributeInterface<Node> clusterAttrib;
	/**
	 * Strength attribute read by subclasses' incremental runs; it is never passed to
	 * computeClusterQuality.
	 */
	AttributeInterface<Edge> edgeStrength;


	protected void doMainAnalysis() {
		double quality = computeClusterQuality(network.getGraph2D(),clusterAttrib);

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

	public void setEdgeStrength(AttributeInterface<Edge> edgeStrength) {
		this.edgeStrength = edgeStrength;
	}

	abstract double computeClusterQuality(Graph2D graph, DataMap clusters);

	private double computeClusterQuality(Graph2D graph, AttributeInterface<Node> clusterAttrib) {
		DataMap clusterData = clusterAttrib.getDataMap();

		return computeClusterQuality(graph, clusterData);
	}

	public abstract ArrayList<FilterPosition> computeClusterQualityIncremental();


	/**
	 * An inner, non-static class, so each FilterPosition needs an enclosing analysis instance to
	 * be created.
	 */
	public class FilterPosition {

		public String name;

		public int numEdges;

		public double coefficient;

		/**
		 * The strength value at which the entry was taken; ChangeInShortestPaths uses -1 for its
		 * starting entry.
		 */
		public double thresholdValue;

		public FilterPosition(String name, int numEdges, double coefficient, double thresholdValue) {
			this.name = name;
			this.numEdges = numEdges;
			this.coefficient = coefficient;
			this.thresholdValue = thresholdValue;
		}

		/**
		 * Leaves out the name and the edge count.
		 */
		public String toString() {
			return "coeff. " + coefficient + "\t" + ", threshold. " + thresholdValue + ")";
		}

	}
	/**
	 * A separate type from ClusterQualityAnalysis.Measure with the same constants, so values of
	 * the two enums are not interchangeable.
	 */
	public enum Measure {
		BorgattisN,
		Modularity;

		public String toString(){
			switch(this){
				case BorgattisN: return "BorgattisN";
				case Modularity: return "modularity";
			}
			throw new IllegalArgumentException();
		}
	}

	public static double computeClusterQuality(Measure measure, Graph2D graph, AttributeInterface<Node> clusterAttrib){
		return computeClusterQuality(measure, graph, clusterAttrib.getDataMap());
	}

	/**
	 * Edge weights are always null here, unlike the four-argument helper in
	 * ClusterQualityAnalysis, and a null measure falls through to the exception.
	 */
	public static double computeClusterQuality(Measure measure, Graph2D graph, DataMap clusterData){
		if (measure == Measure.BorgattisN) {
			return (new BorgattiPearson()).computeClusterQuality(graph, clusterData, null);
		} else if (measure == Measure.Modularity) {
			return (new ModularityIndex()).computeClusterQuality(graph, clusterData, null);
		}
		throw new IllegalArgumentException("Measure Index not known.");
	}
}
