package de.caldenia.analysis;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

public class ClusteringCoefficientGlobal extends AnalysisAlgorithm {

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Decimal;
	}
	
	@Override
	protected void doMainAnalysis() {}

	// ratio of triangles to wedges, based on the triangle listing algorithm
	public static double getGlobalClusteringCoefficient(V g) {
		TriangleQuadrangleListingAlgorithm TQalgo = new TriangleQuadrangleListingAlgorithm(true, false, false, false);
		TQalgo.doMainAnalysis(g);
		g triangles = TQalgo.getEdgeTrianglesMap(g);
		int countWedges = 0;
		int countTriangles = 0;
		d[] ea = g.getEdgeArray();
		for (d e : ea)
			countTriangles += triangles.getInt(e);	
		q nc = g.nodes();
		while (nc.ok()) {
			p node = nc.node();
			// node.a() = 4 gives 4 * 3 / 2 = 6 wedges.
			countWedges += (node.a() * (node.a() - 1)) / 2;
			nc.next();
		}
		// Yields NaN when there are neither triangles nor wedges.
		return countTriangles / ((double) countWedges);
	}
}
