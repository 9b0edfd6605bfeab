package de.teltadex.algo.graphs;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;

/**
 * How the algorithms read a graph: its edges with their weights.
 */
public abstract class GraphInterpretation {

	protected final h graph;

	protected GraphInterpretation(h graph) {
		this.graph = graph;
	}

	public h getGraph() {
		return graph;
	}

	/**
	 * @return whether the edges carry weights of their own
	 */
	public abstract boolean isWeighted();

	/**
	 * @return the weight of an edge of the graph
	 */
	public abstract double getWeight(d edge);

	/**
	 * The same interpretation for a subgraph.
	 * 
	 * @param subgraph
	 *          a graph whose edges stand for edges of this graph
	 * @param originalEdges
	 *          maps each edge of the subgraph to its edge in this graph
	 */
	public abstract GraphInterpretation getPartialInterpretation(h subgraph, g originalEdges);
}
