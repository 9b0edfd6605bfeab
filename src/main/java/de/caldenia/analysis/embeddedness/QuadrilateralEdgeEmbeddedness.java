package de.caldenia.analysis.embeddedness;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithmNew;
import de.caldenia.analysis.centrality.CentralityAlgorithm;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.s;

/**
 * Quadrilateral embeddedness of a link: the number of quadrangles (4-cycles) that contain it.
 * With {@link #geometric} set, this number is divided by the geometric mean of the numbers of
 * quadrangles at the two end nodes, so that links between nodes in many quadrangles do not
 * dominate.
 */
public class QuadrilateralEdgeEmbeddedness extends CentralityAlgorithm {

	/** normalize by the geometric mean of the end nodes' quadrangle counts */
	public boolean geometric = false;

	/** whether the listing also keeps the common neighbours of each link */
	private final boolean computeCommonNeighbors;

	private TriangleQuadrangleListingAlgorithmNew triQuad;

	public QuadrilateralEdgeEmbeddedness() {
		this(false);
	}

	/**
	 * @param computeCommonNeighbors
	 *          if true, the listing kept by {@link #getTriQuad()} also holds the common neighbours
	 *          of each link
	 */
	public QuadrilateralEdgeEmbeddedness(boolean computeCommonNeighbors) {
		this.computeCommonNeighbors = computeCommonNeighbors;
	}

	@Override
	protected void doCentralityAnalysis() {
		V graph = network.getGraph2D();
		triQuad = new TriangleQuadrangleListingAlgorithmNew(false, computeCommonNeighbors, true, false);
		triQuad.doMainAnalysis(graph);
		g quadrangles = triQuad.getEdgeQuadranglesMap(graph);

		edgeResult = graph.createEdgeMap();
		s nodeQuadrangles = null;
		if (geometric) {
			// each quadrangle at a node contains two of the node's links
			nodeQuadrangles = graph.createNodeMap();
			for (q nc = graph.nodes(); nc.ok(); nc.next()) {
				p v = nc.node();
				double sum = 0;
				for (e ec = v.edges(); ec.ok(); ec.next()) {
					sum += quadrangles.getInt(ec.edge());
				}
				nodeQuadrangles.setDouble(v, sum / 2);
			}
		}
		for (e ec = graph.edges(); ec.ok(); ec.next()) {
			d edge = ec.edge();
			double value = quadrangles.getInt(edge);
			if (geometric && value > 0) {
				value /= Math.sqrt(nodeQuadrangles.getDouble(edge.source())
						* nodeQuadrangles.getDouble(edge.target()));
			}
			edgeResult.setDouble(edge, value);
		}
		if (nodeQuadrangles != null) {
			graph.disposeNodeMap(nodeQuadrangles);
		}
		graph.disposeEdgeMap(quadrangles);
	}

	/**
	 * @return the quadrangle listing of the last run
	 */
	public TriangleQuadrangleListingAlgorithmNew getTriQuad() {
		return triQuad;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return false;
	}
}
