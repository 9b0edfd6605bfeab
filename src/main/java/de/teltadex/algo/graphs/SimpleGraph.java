/*
 * Unweighted interpretation in which every edge weighs 1.
 */
package de.teltadex.algo.graphs;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

/**
 * A graph whose edges all have weight 1.
 */
public class SimpleGraph extends GraphInterpretation {

	public SimpleGraph(Graph graph) {
		super(graph);
	}

	@Override
	public boolean isWeighted() {
		return false;
	}

	@Override
	public double getWeight(Edge edge) {
		return 1.0;
	}

	@Override
	public GraphInterpretation getPartialInterpretation(Graph subgraph, EdgeMap originalEdges) {
		// No edge map is needed, since the edges of a subgraph weigh 1 as well.
		return new SimpleGraph(subgraph);
	}
}
