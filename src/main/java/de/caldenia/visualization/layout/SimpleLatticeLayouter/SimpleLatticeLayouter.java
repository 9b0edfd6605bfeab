/*
 * Lattice layout for a biconnected graph with at least three nodes. A node map holds each node's
 * index into the coordinate arrays. YCalculator produces y from the first edge's endpoints as
 * poles. The edge centred best in y then gives the poles for ZCalculator's x. Both are rounded to
 * integers and multiplied by one common spacing. The node map is always released in the finally
 * block.
 */
package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Lattice layout of a biconnected graph: y is the position in an s-t-order for the poles of one
 * edge, x the position in an s-t-order for the poles of a second edge lying in the middle of the
 * first order, both smoothed by the centroid step; the result is rounded onto an integer grid.
 */
public class SimpleLatticeLayouter implements Layouter {

	private static final double CENTROID_WEIGHT = 0.5;
	private static final double GAP = 20;

	/**
	 * Only biconnected graphs with at least three nodes have the s-t-orders needed.
	 */
	@Override
	public boolean canLayout(LayoutGraph graph) {
		return graph.nodeCount() >= 3 && isBiconnected(graph);
	}

	@Override
	public void doLayout(LayoutGraph graph) {
		// doLayout repeats the biconnectivity check itself, so calling it on an unsuitable graph
		// does nothing.
		if (!canLayout(graph)) {
			return;
		}
		final int n = graph.nodeCount();
		final NodeMap nodeMap = graph.createNodeMap();
		try {
			double spacing = 0;
			for (Node v : graph.getNodeArray()) {
				nodeMap.setInt(v, v.index());
				// The spacing is the largest side of any node plus GAP. Nodes of 30x10 and 40x40
				// give 40 + 20 = 60.
				spacing = Math.max(spacing, Math.max(graph.getWidth(v), graph.getHeight(v)));
			}
			spacing += GAP;

			// A biconnected graph with three or more nodes always has edges, so index 0 exists.
			final Edge first = graph.getEdgeArray()[0];
			final double[] y = YCalculator.calculateYCoordinates(graph, 0, n - 1, CENTROID_WEIGHT, nodeMap,
					first.source(), first.target());
			if (y == null) {
				return;
			}
			// the second pair of poles: the edge (other than the first) centered best in y
			Edge second = null;
			double best = Double.MAX_VALUE;
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();
				// The value is |y_s + y_t - (n-1)|, twice the distance of the edge's midpoint from
				// (n-1)/2. With n = 5, an edge at y 1 and 3 scores 0.
				final double offCenter = Math.abs(y[nodeMap.getInt(edge.source())] + y[nodeMap.getInt(edge.target())] - (n - 1));
				// Such a graph has at least three edges, so second is always set once the first
				// edge is skipped.
				if (edge != first && offCenter < best) {
					best = offCenter;
					second = edge;
				}
			}
			final double[] x = ZCalculator.calculateZCoordinates(graph, 0, n - 1, CENTROID_WEIGHT, nodeMap,
					second.source(), second.target());
			if (x == null) {
				return;
			}
			for (Node v : graph.getNodeArray()) {
				final int index = nodeMap.getInt(v);
				// north pole on top
				graph.setCenter(v, Math.round(x[index]) * spacing, -Math.round(y[index]) * spacing);
			}
		} finally {
			graph.disposeNodeMap(nodeMap);
		}
	}

	/**
	 * Connected and without an articulation point (depth-first search with low points).
	 */
	private static boolean isBiconnected(LayoutGraph graph) {
		final Node[] nodes = graph.getNodeArray();
		final boolean[] articulation = new boolean[1];
		final int next = dfs(nodes[0], null, 1, new int[nodes.length], new int[nodes.length], articulation);
		return next == nodes.length + 1 && !articulation[0];
	}

	/**
	 * Numbers the nodes reachable from v in depth-first order, starting with counter; returns the
	 * next free number. Sets articulation[0] when a cut node is met.
	 */
	private static int dfs(Node v, Node parent, int counter, int[] number, int[] low, boolean[] articulation) {
		number[v.index()] = counter;
		low[v.index()] = counter;
		counter++;
		int children = 0;
		for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
			final Node u = nc.node();
			// Number 0 marks an unvisited node, which is why numbering starts at 1.
			if (number[u.index()] == 0) {
				children++;
				counter = dfs(u, v, counter, number, low, articulation);
				low[v.index()] = Math.min(low[v.index()], low[u.index()]);
				// A non-root node is a cut node when some child's subtree reaches nothing numbered
				// above it.
				if (parent != null && low[u.index()] >= number[v.index()]) {
					articulation[0] = true;
				}
			} else if (u != parent) {
				// An edge back to an already numbered node, other than the parent, lowers the low
				// point.
				low[v.index()] = Math.min(low[v.index()], number[u.index()]);
			}
		}
		// The root is a cut node only when it has more than one depth-first child.
		if (parent == null && children > 1) {
			articulation[0] = true;
		}
		return counter;
	}
}
