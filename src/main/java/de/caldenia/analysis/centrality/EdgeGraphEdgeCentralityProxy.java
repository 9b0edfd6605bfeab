/*
 * Runs a wrapped centrality algorithm on a new network built by EdgeGraphTransformation from this
 * network's graph, then turns its node scores into edge scores here. Each original edge maps to
 * one node of the new network, and that node's score becomes the edge's score. Standardize and
 * absolute-value settings are forwarded to the wrapped algorithm. Edge length and strength are
 * reported as disabled, and a uniform map is used for both.
 */
package de.caldenia.analysis.centrality;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Network;
import de.caldenia.transformation.EdgeGraphTransformation;
import de.caldenia.util.UniformWeightMapFactory;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

/**
 * The proxy class that can be used for edge centrality measures in order to calculate them
 * on the edge graph, i.e., the linegraph or directed line graph representation of the original graph, rather
 * than on the original node graph (which is the default behavior).
 */

public class EdgeGraphEdgeCentralityProxy extends CentralityAlgorithm {

	private static final String NETWORK_MODIFICATION_EVENT_ID = "edge graph proxy";
	private final CentralityAlgorithm algo;

	public EdgeGraphEdgeCentralityProxy(CentralityAlgorithm algo) {
		this.algo = algo;

		// super is used because the overridden setters below forward to algo; these two calls turn
		// off only the proxy's own flags.
		super.setStandardize(false);
		super.setAbsoluteValue(false);
	}

	@Override
	protected void doCentralityAnalysis() {
		Graph2D graph2D = this.network.getGraph2D();
		
		Network n = network.createNetwork();
		// The pre and post modification events bracket the transformation and the analysis, and
		// the finally block fires the post event even if either one throws.
		n.fireNetworkModificationPreEvent(NETWORK_MODIFICATION_EVENT_ID);
		EdgeMap egs;
		try {
			egs = EdgeGraphTransformation.performTransformation(graph2D, n.getGraph2D());
			// One uniform map serves as both strength and length, so every edge of the transformed
			// network counts the same.
			AttributeInterface<Edge> strengthMap = UniformWeightMapFactory.getUniformEdgeMap(n.getEdgeAttributeManager());
			algo.setEdgeStrength(strengthMap);
			algo.setEdgeLength(strengthMap);
			algo.setNetwork(n);
			algo.doAnalysis();
		} finally {
			n.fireNetworkModificationPostEvent(NETWORK_MODIFICATION_EVENT_ID);
		}
		
		NodeMap nodeResult = algo.getNodeResult();
		edgeResult = graph2D.createEdgeMap();
		for(EdgeCursor ec = graph2D.edges(); ec.ok(); ec.next()) {
			Edge e = (Edge) ec.current();
			// egs maps each original edge to its node in the new network, and that node's score
			// becomes the edge's score.
			Node node = (Node)egs.get(e);
			edgeResult.set(e, nodeResult.get(node));
		}
		
		// Only egs is disposed here; edgeResult is kept as this algorithm's output.
		graph2D.disposeEdgeMap(egs);		
	}
	
	@Override
	public boolean isStandardizeEnabled() {
		return algo.isStandardizeEnabled();
	}
	@Override
	public void setStandardize(boolean standardize) {
		algo.setStandardize(standardize);
	}
	@Override
	public void setAbsoluteValue(boolean absolute) {
		algo.setAbsoluteValue(absolute);
	}
	@Override
	public boolean isAbsoluteValueEnabled() {
		return algo.isAbsoluteValueEnabled();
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
