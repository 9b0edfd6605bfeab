/*
 * Counts the triangles of each link with the library listing and copies the counts into a fresh
 * integer edge map, which becomes the edge result. The counting map is then disposed.
 */
package de.caldenia.analysis.embeddedness;

import de.caldenia.algorithms.connectivity.Listing.TriangleListingAlgorithm;
import de.caldenia.analysis.centrality.CentralityAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;

/**
 * Simmelian strength of a link: the number of triangles that contain it.
 */
public class SimmelianStrength extends CentralityAlgorithm {

	@Override
	protected void doCentralityAnalysis() {
		Graph2D graph = network.getGraph2D();
		EdgeMap triangles = TriangleListingAlgorithm.countTriangles(graph, null);
		edgeResult = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			// Copying lets the counting map be disposed while edgeResult stays valid; the values
			// are ints, matching the Integer result type.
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
