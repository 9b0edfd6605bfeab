/*
 * Reduces k-cliques to ordinary cliques. getAdjacenyMatrix hands CliqueAlgorithm the relation
 * "distance at most pathLength", built from one bounded breadth-first search per node, and the
 * inherited enumeration finds the maximal cliques of that relation. KClanAlgorithm also reuses
 * distances, with a member filter.
 */
package de.caldenia.analysis.clique;

import java.util.ArrayDeque;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * Enumerates maximal k-cliques: maximal node sets in which every two nodes are at distance at
 * most k (the path length) in the network, links taken as undirected. The paths may pass through
 * nodes outside the set.
 */
public class KCliqueAlgorithm extends CliqueAlgorithm {

	public KCliqueAlgorithm() {
		super();
		this.pathLength = 2;
	}

	@Override
	protected String getName() {
		return "k-Clique";
	}

	/**
	 * Two nodes are adjacent here if their distance is at most the path length.
	 */
	@Override
	protected boolean[][] getAdjacenyMatrix(Node[] nodes) {
		final int n = nodes.length;
		final boolean[][] adj = new boolean[n][n];
		for (int i = 0; i < n; i++) {
			int[] dist = distances(nodes, nodes[i], null);
			for (int j = 0; j < n; j++) {
				// Distance 0 counts too, so every node is marked adjacent to itself.
				if (dist[j] >= 0 && dist[j] <= pathLength) {
					adj[i][j] = true;
					adj[j][i] = true;
				}
			}
		}
		return adj;
	}

	/**
	 * Breadth-first search over undirected links, up to the path length.
	 * 
	 * @param inside
	 *          if not null, only nodes whose entry is true are visited
	 * @return the distance of each node (by position in nodes), -1 if farther or unreachable
	 */
	protected int[] distances(Node[] nodes, Node start, boolean[] inside) {
		int[] dist = new int[nodes.length];
		java.util.Arrays.fill(dist, -1);
		// Rebuilt on every call, so n calls cost n map builds; start must be in nodes, or the
		// unboxing below throws.
		java.util.Map<Node, Integer> position = new java.util.HashMap<Node, Integer>();
		for (int i = 0; i < nodes.length; i++) {
			position.put(nodes[i], i);
		}
		ArrayDeque<Node> queue = new ArrayDeque<Node>();
		dist[position.get(start)] = 0;
		queue.add(start);
		while (!queue.isEmpty()) {
			Node v = queue.poll();
			int dv = dist[position.get(v)];
			// Nodes at the path length are not expanded, so no distance exceeds it; with length 2,
			// neighbours of neighbours get 2 and the search stops there.
			if (dv >= pathLength) {
				continue;
			}
			for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
				Node w = ec.edge().opposite(v);
				int pos = position.get(w);
				// The start gets 0 even if inside excludes it.
				if (dist[pos] < 0 && (inside == null || inside[pos])) {
					dist[pos] = dv + 1;
					queue.add(w);
				}
			}
		}
		return dist;
	}

	@Override
	public boolean isPathLengthEnabled() {
		return true;
	}
}
