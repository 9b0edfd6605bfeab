/*
 * Scores each edge by whether its two end nodes share the same value of a chosen node attribute. A
 * matching edge gets 1 plus a random fraction and any other edge gets only the fraction, so every
 * matching edge ranks above every non-matching one while ties are broken at random. Without an
 * attribute the edge map stays empty.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeStructure;

import java.util.Random;

import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.P.Graph2D;

public class HomophilyEdges extends CentralityAlgorithm {

	DataMap nodeAtt = null;

	public void setNodeAttribute(DataMap nodeAtt) {
		this.nodeAtt = nodeAtt;
	}

	@Override
	protected void doCentralityAnalysis() {
		Graph2D g = network.getGraph2D();
		edgeResult = g.createEdgeMap();
		if (nodeAtt == null) {
			return;
		}
		// The fixed seed makes the scores repeat across runs for the same edge order.
		Random rand = new Random(0);
		EdgeCursor edgeCursor = g.edges();
		while (edgeCursor.ok()) {
			Object o = nodeAtt.get(edgeCursor.edge().source());
			// The reference comparison also counts two null values as a match.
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
