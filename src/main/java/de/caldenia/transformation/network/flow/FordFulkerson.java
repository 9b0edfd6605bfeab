/*
 * Runs Edmonds-Karp on a FlowNetwork in the constructor, writing the flow into the network's
 * FlowEdge objects. Each round does a BFS over residual arcs from s, finds the bottleneck along
 * the path back from t, and pushes that amount. The marked array of the final, failed BFS then
 * answers inCut. The network keeps its flow afterwards.
 */
package de.caldenia.transformation.network.flow;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Maximum s-t flow by augmenting along shortest residual paths
 * (Edmonds-Karp). After the run, the vertices reachable from s in the residual
 * network form the source side of a minimum cut.
 */
public class FordFulkerson {
	/**
	 * Residuals at or below this count as zero, so floating-point leftovers do not produce endless
	 * tiny augmentations.
	 */
	private static final double EPSILON = 1e-10;

	private boolean[] marked;
	private FlowEdge[] edgeTo;
	private double value;

	public FordFulkerson(FlowNetwork network, int s, int t) {
		value = 0;
		while (hasAugmentingPath(network, s, t)) {
			double bottle = Double.POSITIVE_INFINITY;
			// Walks the BFS tree from t back to s. Example: residuals 4, 2 and 7 on the path give
			// a bottleneck of 2.
			for (int v = t; v != s; v = edgeTo[v].other(v)) {
				bottle = Math.min(bottle, edgeTo[v].residualCapacityTo(v));
			}
			for (int v = t; v != s; v = edgeTo[v].other(v)) {
				// Every arc on the path gets the bottleneck pushed towards the vertex it leads to.
				// At least one arc ends with no residual in that direction.
				edgeTo[v].addResidualFlowTo(v, bottle);
			}
			value += bottle;
		}
	}

	/**
	 * @return whether v is on the source side of the minimum cut
	 */
	public boolean inCut(int v) {
		// Valid only after the constructor: marked comes from the last BFS, which failed to reach
		// t, so it holds exactly the vertices reachable from s.
		return marked[v];
	}

	private boolean hasAugmentingPath(FlowNetwork network, int s, int t) {
		// Both arrays are rebuilt on every call. edgeTo[w] is the arc through which BFS first
		// reached w.
		marked = new boolean[network.V()];
		edgeTo = new FlowEdge[network.V()];
		Queue<Integer> queue = new ArrayDeque<Integer>();
		queue.add(s);
		marked[s] = true;
		// The search stops as soon as t is marked. The path found has the fewest arcs.
		while (!queue.isEmpty() && !marked[t]) {
			int v = queue.poll();
			for (FlowEdge e : network.adj(v)) {
				int w = e.other(v);
				if (!marked[w] && e.residualCapacityTo(w) > EPSILON) {
					edgeTo[w] = e;
					marked[w] = true;
					queue.add(w);
				}
			}
		}
		return marked[t];
	}
}
