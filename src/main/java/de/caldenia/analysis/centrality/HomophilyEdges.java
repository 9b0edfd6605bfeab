package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure;

import java.util.Random;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.b;

/**
 * Scores an edge in [1,2) when both endpoints hold equal attribute values, including both null,
 * and in [0,1) otherwise.
 */
public class HomophilyEdges extends CentralityAlgorithm {

	b nodeAtt = null;

	public void setNodeAttribute(b nodeAtt) {
		this.nodeAtt = nodeAtt;
	}

	@Override
	protected void doCentralityAnalysis() {
		V g = network.getGraph2D();
		edgeResult = g.createEdgeMap();
		// With no attribute set, the result is an empty edge map.
		if (nodeAtt == null) {
			return;
		}
		// The fixed seed gives the same random offsets on every run.
		Random rand = new Random(0);
		e edgeCursor = g.edges();
		while (edgeCursor.ok()) {
			Object o = nodeAtt.get(edgeCursor.edge().source());
			if (o == nodeAtt.get(edgeCursor.edge().target()) || (o != null && o.equals(nodeAtt.get(edgeCursor.edge().target())))) {
				edgeResult.setDouble(edgeCursor.edge(), 1. + rand.nextDouble());
			} else {
				edgeResult.setDouble(edgeCursor.edge(), 0 + rand.nextDouble());
			}
			edgeCursor.next();
		}
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}
}
