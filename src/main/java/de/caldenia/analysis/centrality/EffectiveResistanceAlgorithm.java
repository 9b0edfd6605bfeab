/*
 * Computes pairwise effective resistance over the network's graph and stores it as the dyad
 * result, which is reported as a decimal attribute.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.algorithms.connectivity.EffectiveResistance;
import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Edge;

public class EffectiveResistanceAlgorithm extends AnalysisAlgorithm {

	private AttributeInterface<Edge> edgeLength;

	@Override
	protected void doMainAnalysis() {
		Graph2D graph = this.network.getGraph2D();
		DataMap costs = null;
		// Costs come from the edge length attribute only when setEdgeLength was called; otherwise
		// null is passed on.
		if (this.edgeLength != null) {
			costs = this.edgeLength.getDataMap();
		}
		dyadResult = EffectiveResistance.computePairwiseResistance(graph, costs);
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	/**
	 * edge length = the edge cost for the resistance computation
	 */
	public void setEdgeLength(AttributeInterface<Edge> ia) {
		this.edgeLength = ia;
	}
}
