/*
 * Runs the triangle-quadrangle listing on the network graph and takes its per-link quadrangle
 * counts. When geometric is set, it first sums these per node into node quadrangle counts to
 * divide by. The temporary maps are disposed at the end, while the listing object stays available
 * through getTriQuad.
 */
package de.caldenia.analysis.embeddedness;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithmNew;
import de.caldenia.analysis.centrality.CentralityAlgorithm;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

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

	/**
	 * Replaced on every run and null before the first one.
	 */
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
		Graph2D graph = network.getGraph2D();
		triQuad = new TriangleQuadrangleListingAlgorithmNew(false, computeCommonNeighbors, true, false);
		triQuad.doMainAnalysis(graph);
		EdgeMap quadrangles = triQuad.getEdgeQuadranglesMap(graph);

		edgeResult = graph.createEdgeMap();
		// Stays null unless geometric is set; the dispose step below checks for that.
		NodeMap nodeQuadrangles = null;
		if (geometric) {
			// each quadrangle at a node contains two of the node's links
			nodeQuadrangles = graph.createNodeMap();
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Node v = nc.node();
				double sum = 0;
				for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
					sum += quadrangles.getInt(ec.edge());
				}
				// Example: a node whose links lie in 2, 3 and 1 quadrangles is in (2 + 3 + 1) / 2
				// = 3 quadrangles.
				nodeQuadrangles.setDouble(v, sum / 2);
			}
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			double value = quadrangles.getInt(edge);
			// A positive count means both ends lie in at least one quadrangle, so the divisor is
			// not zero. Example: a link in 2 quadrangles between nodes in 4 and 9 quadrangles
			// gives 2 / sqrt(36) = 1/3.
			if (geometric && value > 0) {
				value /= Math.sqrt(nodeQuadrangles.getDouble(edge.source())
						* nodeQuadrangles.getDouble(edge.target()));
			}
			edgeResult.setDouble(edge, value);
		}
		if (nodeQuadrangles != null) {
			graph.disposeNodeMap(nodeQuadrangles);
		}
		// The listing's count map is released here once its values have been written into
		// edgeResult.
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
