/*
 * Abstract view of a graph for the algorithms: it binds a graph to a weight for each edge. It can
 * also derive the same kind of view for a subgraph through an edge map back to this graph, so
 * weights stay available after a graph is split.
 */
package de.teltadex.algo.graphs;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;

/**
 * How the algorithms read a graph: its edges with their weights.
 */
public abstract class GraphInterpretation {

	protected final Graph graph;

	protected GraphInterpretation(Graph graph) {
		this.graph = graph;
	}

	public Graph getGraph() {
		return graph;
	}

	/**
	 * @return whether the edges carry weights of their own
	 */
	public abstract boolean isWeighted();

	/**
	 * @return the weight of an edge of the graph
	 */
	public abstract double getWeight(Edge edge);

	/**
	 * The same interpretation for a subgraph.
	 * 
	 * @param subgraph
	 *          a graph whose edges stand for edges of this graph
	 * @param originalEdges
	 *          maps each edge of the subgraph to its edge in this graph
	 */
	public abstract GraphInterpretation getPartialInterpretation(Graph subgraph, EdgeMap originalEdges);
}
