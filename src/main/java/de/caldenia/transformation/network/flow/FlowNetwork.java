/*
 * Keeps one insertion-ordered set of arcs per vertex. Each arc is added to the sets at both ends,
 * so the BFS in FordFulkerson can traverse it forwards and backwards. Arcs keep their flow until
 * resetFlow is called, so the network must be reset before it is reused for another max-flow run.
 */
package de.caldenia.transformation.network.flow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Network of {@link FlowEdge}s on the vertices 0..V-1. Every arc is kept in
 * the adjacency of both its ends, so it can be used in the residual graph in
 * both directions.
 */
public class FlowNetwork {
	private final List<Set<FlowEdge>> adj;

	public FlowNetwork(int vertexCount) {
		// The vertex count is fixed here. Vertex indices passed later must lie in
		// 0..vertexCount-1, or List.get throws.
		adj = new ArrayList<Set<FlowEdge>>(vertexCount);
		for (int i = 0; i < vertexCount; i++) {
			adj.add(new LinkedHashSet<FlowEdge>());
		}
	}

	public int V() {
		return adj.size();
	}

	public void addEdge(FlowEdge e) {
		adj.get(e.from()).add(e);
		// For a self-loop both adds hit the same set, and the Set keeps it once.
		adj.get(e.to()).add(e);
	}

	public Iterable<FlowEdge> adj(int v) {
		return adj.get(v);
	}

	/**
	 * Removes every arc at vertex v (from the adjacencies of both ends).
	 */
	public void removeAdjancencies(int v) {
		// Iterates the set of v while removing only from the other ends' sets.
		for (FlowEdge e : adj.get(v)) {
			int other = e.other(v);
			// A self-loop is skipped because removing it from the set being iterated would break
			// the iteration. The clear below drops it anyway.
			if (other != v) {
				adj.get(other).remove(e);
			}
		}
		adj.get(v).clear();
	}

	/**
	 * Sets the flow of every arc back to zero.
	 */
	public void resetFlow() {
		// Each arc is reached twice, once per end. Resetting is idempotent, so that does no harm.
		for (Set<FlowEdge> edges : adj) {
			for (FlowEdge e : edges) {
				e.resetFlow();
			}
		}
	}
}
