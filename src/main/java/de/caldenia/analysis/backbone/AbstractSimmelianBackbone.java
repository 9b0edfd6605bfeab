package de.caldenia.analysis.backbone;

import de.caldenia.analysis.centrality.CentralityAlgorithm;
import de.caldenia.attributes.AttributeInterface;

import org.calderio.graphml.h.Edge;

/**
 * Abstract base class for calculating the Simmelian backbone of a network
 * with extended options.
 *
 */
public abstract class AbstractSimmelianBackbone extends CentralityAlgorithm {

	/** type of edge weights used for ranking the alters */
	public static enum RankingType {
		QUADRILATERAL, SIMMELIAN, ATTRIBUTE;

		@Override
		public String toString() {
			switch (this) {
			case QUADRILATERAL:
				return "quadrilateral";
			case SIMMELIAN:
				return "Simmelian";
			case ATTRIBUTE:
				return "attribute";
			default:
				// Unreachable while every constant has a case.
				throw new IllegalArgumentException("This case is not implemented yet.");
			}
		}
	}

	/** attribute for the edge weight */
	protected AttributeInterface<Edge> edgeWeight;
	
	/**
	 * Quadrilateral ranking is the default.
	 */
	protected RankingType rankingType = RankingType.QUADRILATERAL;
	
	/**
	 * When true, each endpoint appears among the other's alters in the race. When false, those
	 * entries are skipped.
	 */
	protected boolean includeComparedDyad;

	/**
	 * Setter for edge weights that are used for the tie strength calculation.
	 */
	public void setEdgeWeight(AttributeInterface<Edge> edgeWeight) {
		this.edgeWeight = edgeWeight;
	}
	
	public void setRankingType(RankingType rankingType) {
		this.rankingType = rankingType;
	}
	
	/*
	 * Setter for handling of compared dyad.
	 */
	public void setIncludeComparedDyad(boolean includeComparedDyad) {
		this.includeComparedDyad = includeComparedDyad;
	}

	@Override
	protected abstract void doCentralityAnalysis();
}
