package de.caldenia.analysis.embeddedness;

import de.caldenia.algorithms.connectivity.Listing.TriangleListingAlgorithm;
import de.caldenia.analysis.centrality.CentralityAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;

/**
 * Simmelian strength of a link: the number of triangles that contain it.
 */
public class SimmelianStrength extends CentralityAlgorithm {

	@Override
	protected void doCentralityAnalysis() {
		V graph = network.getGraph2D();
		g triangles = TriangleListingAlgorithm.countTriangles(graph, null);
		edgeResult = graph.createEdgeMap();
		for (e ec = graph.edges(); ec.ok(); ec.next()) {
			edgeResult.setInt(ec.edge(), triangles.getInt(ec.edge()));
		}
		graph.disposeEdgeMap(triangles);
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return false;
	}
}
