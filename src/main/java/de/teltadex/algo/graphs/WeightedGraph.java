/*
 * Weighted interpretation that reads each edge's weight as a double from a data provider keyed by
 * edges of the top graph. Subgraph views translate their edges back to those top-graph edges
 * through a single edge map.
 */
package de.teltadex.algo.graphs;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

/**
 * A graph whose edges have the weights (costs) of a data provider.
 */
public class WeightedGraph extends GraphInterpretation {

	private final DataProvider costs;

	/** for a subgraph: maps its edges to the edges the costs are given for, else null */
	private final EdgeMap originalEdges;

	public WeightedGraph(Graph graph, DataProvider costs) {
		this(graph, costs, null);
	}

	private WeightedGraph(Graph graph, DataProvider costs, EdgeMap originalEdges) {
		super(graph);
		this.costs = costs;
		this.originalEdges = originalEdges;
	}

	@Override
	public boolean isWeighted() {
		return true;
	}

	@Override
	public double getWeight(Edge edge) {
		// A subgraph edge is first mapped to its top-graph edge, since the provider is keyed by
		// those.
		return costs.getDouble(originalEdges == null ? edge : originalEdges.get(edge));
	}

	@Override
	public GraphInterpretation getPartialInterpretation(Graph subgraph, EdgeMap subgraphEdges) {
		if (originalEdges == null) {
			return new WeightedGraph(subgraph, costs, subgraphEdges);
		}
		// edges of the subgraph map to edges of this graph, which map to the weighted edges
		EdgeMap composed = subgraph.createEdgeMap();
		for (EdgeCursor ec = subgraph.edges(); ec.ok(); ec.next()) {
			composed.set(ec.edge(), originalEdges.get(subgraphEdges.get(ec.edge())));
		}
		return new WeightedGraph(subgraph, costs, composed);
	}
}
