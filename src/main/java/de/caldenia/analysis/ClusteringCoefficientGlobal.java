/*
 * Computes a network-wide clustering coefficient in a static method that runs a triangle listing
 * on the given graph. doMainAnalysis leaves every result field untouched.
 */
package de.caldenia.analysis;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class ClusteringCoefficientGlobal extends AnalysisAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}
	
	@Override
	protected void doMainAnalysis() {}

	// ratio of triangles to wedges, based on the triangle listing algorithm
	public static double getGlobalClusteringCoefficient(Graph2D g) {
		TriangleQuadrangleListingAlgorithm TQalgo = new TriangleQuadrangleListingAlgorithm(true, false, false, false);
		TQalgo.doMainAnalysis(g);
		EdgeMap triangles = TQalgo.getEdgeTrianglesMap(g);
		int countWedges = 0;
		int countTriangles = 0;
		Edge[] ea = g.getEdgeArray();
		// Sums the per-edge triangle values over all edges.
		for (Edge e : ea)
			countTriangles += triangles.getInt(e);	
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			Node node = nc.node();
			// node.degree() = 4 gives 4 * 3 / 2 = 6 wedges.
			countWedges += (node.degree() * (node.degree() - 1)) / 2;
			nc.next();
		}
		// Divides that sum by the wedge total. A graph with no node of degree 2 or more has no
		// wedges, so the division by zero yields NaN or infinity.
		return countTriangles / ((double) countWedges);
	}
}
