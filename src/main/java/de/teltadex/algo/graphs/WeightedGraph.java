package de.teltadex.algo.graphs;

import org.calderio.graphml.h.c;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;

/**
 * A graph whose edges have the weights (costs) of a data provider.
 */
public class WeightedGraph extends GraphInterpretation {

	private final c costs;

	/** for a subgraph: maps its edges to the edges the costs are given for, else null */
	private final g originalEdges;

	public WeightedGraph(h graph, c costs) {
		this(graph, costs, null);
	}

	private WeightedGraph(h graph, c costs, g originalEdges) {
		super(graph);
		this.costs = costs;
		this.originalEdges = originalEdges;
	}

	@Override
	public boolean isWeighted() {
		return true;
	}

	@Override
	public double getWeight(d edge) {
		return costs.getDouble(originalEdges == null ? edge : originalEdges.get(edge));
	}

	@Override
	public GraphInterpretation getPartialInterpretation(h subgraph, g subgraphEdges) {
		if (originalEdges == null) {
			return new WeightedGraph(subgraph, costs, subgraphEdges);
		}
		// edges of the subgraph map to edges of this graph, which map to the weighted edges
		g composed = subgraph.createEdgeMap();
		for (org.calderio.graphml.h.e ec = subgraph.edges(); ec.ok(); ec.next()) {
			composed.set(ec.edge(), originalEdges.get(subgraphEdges.get(ec.edge())));
		}
		return new WeightedGraph(subgraph, costs, composed);
	}
}
