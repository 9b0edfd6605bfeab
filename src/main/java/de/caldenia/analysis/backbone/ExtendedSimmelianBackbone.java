/*
 * Computes a per-edge Simmelian strength into edgeResult. Tie strengths come from the chosen
 * rankingType, and each node's alters are ranked by them into two node maps. Those rankings then
 * feed either the redundancy or the overlap calculation, picked by strengthType. The node maps are
 * created before the analysis and disposed afterwards.
 */
package de.caldenia.analysis.backbone;

import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithm;
import de.caldenia.algorithms.connectivity.Listing.TriangleQuadrangleListingAlgorithmNew;
import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.attributes.AttributeStructure;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.DataMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.NodeMap;

/**
 * This algorithm identifies the Simmelian backbone of a network and allows to
 * select the type of edge weight and the type of edge strength calculation.
 *
 */
public class ExtendedSimmelianBackbone extends AbstractParametricSimmelianBackbone {

	private static final Logger logger = Logger.getLogger(ExtendedSimmelianBackbone.class);
	
	/** for the node alters */
	NodeMap nodeAlters;
	/** for the node alter ranks */
	NodeMap nodeAlterRanks;

	/**
	 * Must pair with initVariables. It runs in a finally block so the node maps are released even
	 * when a strength calculation throws.
	 */
	private void disposeVariables(Graph graph) {
		graph.disposeNodeMap(nodeAlters);
		graph.disposeNodeMap(nodeAlterRanks);
	}

	private void initVariables(Graph2D graph) {
		nodeAlters = graph.createNodeMap();
		nodeAlterRanks = graph.createNodeMap();
	}

	public RankingType getRankingType() {
		return rankingType;
	}

	// main function
	@Override
	public void doCentralityAnalysis() {
		Graph2D g = network.getGraph2D();
		initVariables(g);
		
		try {
			// The weights must exist before localRanking, because alter ranks are derived from
			// them by sorting each node's edges in descending weight.
			DataMap weights = setTieStrength(g);
			
			// local ranking
			BackboneAlgorithms.localRanking(g, nodeAlters, nodeAlterRanks, weights);

			// local Simmelianness
			switch (strengthType) {
				case REDUNDANCY:
					// Redundancy yields a fraction per edge, stored with setDouble, which matches
					// the Decimal type reported by getResultType.
					edgeResult = BackboneAlgorithms.localRedundancy(g, includeComparedDyad, nodeAlters, nodeAlterRanks);
					break;
				case OVERLAP:
					// Overlap yields an integer count per edge, limited to ranks up to maxRanking.
					edgeResult = BackboneAlgorithms.localOverlap(g, maxRanking, includeComparedDyad, nodeAlters, nodeAlterRanks);
					break;
				default:
					throw new UnsupportedOperationException();
			}
		} finally {
			disposeVariables(g);
		}
	}

	/**
	 * The parameter shadows the inherited network field, so the QUADRILATERAL branch uses
	 * this.network while the SIMMELIAN branch uses the Graph2D passed in.
	 */
	private DataMap setTieStrength(Graph2D network) {
		Object tieStrengthAlgo = null;
		DataMap tieStrength;
		switch (rankingType) {
			case QUADRILATERAL:
				tieStrengthAlgo = new QuadrilateralEdgeEmbeddedness();
				((QuadrilateralEdgeEmbeddedness) tieStrengthAlgo).setNetwork(this.network);
				((QuadrilateralEdgeEmbeddedness) tieStrengthAlgo).doAnalysis();
				tieStrength = ((QuadrilateralEdgeEmbeddedness) tieStrengthAlgo).getEdgeResult();
				break;
			case SIMMELIAN:
				tieStrengthAlgo = new TriangleQuadrangleListingAlgorithmNew(true, false, false, false);
				((TriangleQuadrangleListingAlgorithm) tieStrengthAlgo).doMainAnalysis(network);
				tieStrength = ((TriangleQuadrangleListingAlgorithm) tieStrengthAlgo).getEdgeTrianglesMap(network);
				break;
			case ATTRIBUTE:
				// ATTRIBUTE copies edgeStrength into edgeWeight and ranks by that attribute's data
				// map.
				edgeWeight = edgeStrength;
				tieStrength = edgeWeight.getDataMap();
				break;
			default:
				throw new IllegalArgumentException("argument not implemented yet.");
		}
		return tieStrength;
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return strengthType == StrengthType.REDUNDANCY ? AttributeStructure.AttributeType.Decimal : AttributeStructure.AttributeType.Integer;
	}

	@Override
	public boolean isAbsoluteValueEnabled() { return false; }

	@Override
	public boolean isEdgeStrengthEnabled() { return true; }

	@Override
	public boolean isEdgeLengthEnabled() { return false; }

	@Override
	public boolean isStandardizeEnabled() { return false; }
}
