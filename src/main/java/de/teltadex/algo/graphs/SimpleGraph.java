package de.teltadex.algo.graphs;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;

/**
 * A graph whose edges all have weight 1.
 */
public class SimpleGraph extends GraphInterpretation {

	public SimpleGraph(h graph) {
		super(graph);
	}

	@Override
	public boolean isWeighted() {
		return false;
	}

	@Override
	public double getWeight(d edge) {
		return 1.0;
	}

	@Override
	public GraphInterpretation getPartialInterpretation(h subgraph, g originalEdges) {
		return new SimpleGraph(subgraph);
	}
}
