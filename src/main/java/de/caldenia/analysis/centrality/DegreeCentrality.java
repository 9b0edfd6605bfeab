/*
 * Scores each node by summing the edge strengths over its incident, incoming or outgoing edges,
 * with the direction picked by the type given to the constructor. When standardization is on, each
 * sum is scaled by 1/(n-1). The scores go into a fresh node map in nodeResult.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.base.Network;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class DegreeCentrality extends CentralityAlgorithm {
	public enum DegreeCentralityType {
		DEGREE, IN_DEGREE, OUT_DEGREE
	}

	private final DegreeCentralityType type;

	public DegreeCentrality(DegreeCentralityType algoType) {
		type = algoType;
	}

	@Override
	protected void doCentralityAnalysis() {
		nodeResult = network.getGraph2D().createNodeMap();
		// With 5 nodes the factor is 1/4. With 0 or 1 node it stays 1, so there is no division by
		// zero.
		double normFactor = network.nodeCount() <= 1 ? 1 : 1. / (network.nodeCount() - 1);

		double centrValue;
		for (NodeCursor nc = network.getGraph2D().nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			centrValue = computeNodeValue(network, node);
			if (isStandardize()) {
				centrValue *= normFactor;
			}
			nodeResult.setDouble(node, centrValue);
		}
	}

	public DegreeCentralityType getAlgoType() {
		return type;
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	public boolean isEdgeLengthEnabled() {
		return false;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return true;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}

	protected double computeNodeValue(Network network, Node node) {
		EdgeCursor it = null;
		// DEGREE falls through to the default case and uses all incident edges.
		switch (type) {
		case IN_DEGREE:
			it = network.inEdges(node);
			break;
		case OUT_DEGREE:
			it = network.outEdges(node);
			break;
		default:
			it = network.edges(node);
			break;
		}

		double value = 0;
		for (; it.ok(); it.next()) {
			// Strengths are summed, not edges counted. For example, edges of strength 0.5 and 2
			// give 2.5, and with all strengths 1 this is the plain degree.
			value += edgeStrength.getDouble(it.edge(), 0.0);
		}
		return value;
	}
}
