/*
 * For every node position, builds the set of distinct neighbour positions without loops. Then, for
 * each link, it counts the simple paths of length four between the link's ends through these sets;
 * each such path closes one 5-cycle with the link. The count is written as a double into a new
 * edge map.
 */
package de.caldenia.analysis.embeddedness;

import de.caldenia.analysis.centrality.CentralityAlgorithm;

import java.util.HashSet;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Pentagonal ("C5") embeddedness of a link: the number of 5-cycles that contain it, links taken
 * as undirected and multiple links as one.
 */
public class QubicEdgeEmbeddedness extends CentralityAlgorithm {

	@Override
	protected void doCentralityAnalysis() {
		Graph2D graph = network.getGraph2D();
		Node[] nodes = graph.getNodeArray();
		// neighbour sets by node position, without loops
		java.util.Map<Node, Integer> position = new java.util.HashMap<Node, Integer>();
		for (int i = 0; i < nodes.length; i++) {
			position.put(nodes[i], i);
		}
		@SuppressWarnings("unchecked")
		Set<Integer>[] neighbors = new Set[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			neighbors[i] = new HashSet<Integer>();
			for (EdgeCursor ec = nodes[i].edges(); ec.ok(); ec.next()) {
				int j = position.get(ec.edge().opposite(nodes[i]));
				if (j != i) {
					// Sets merge multi-links, and skipping i keeps loops from creating paths that
					// revisit a node.
					neighbors[i].add(j);
				}
			}
		}
		edgeResult = graph.createEdgeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			int u = position.get(edge.source());
			int v = position.get(edge.target());
			long cycles = 0;
			// A loop link lies on no 5-cycle and keeps 0.
			if (u != v) {
				// paths u - a - b - c - v on five distinct nodes
				for (int a : neighbors[u]) {
					if (a == v) {
						continue;
					}
					for (int c : neighbors[v]) {
						if (c == u || c == a) {
							continue;
						}
						for (int b : neighbors[a]) {
							// b comes from neighbors[a], so it differs from a. Together with the
							// earlier checks, all five nodes are distinct, and fixing the
							// direction from u to v counts each cycle once.
							if (b != u && b != v && b != c && neighbors[c].contains(b)) {
								cycles++;
							}
						}
					}
				}
			}
			edgeResult.setDouble(edge, cycles);
		}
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
