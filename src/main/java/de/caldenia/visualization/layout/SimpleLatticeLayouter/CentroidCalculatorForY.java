/*
 * Smooths one coordinate of the lattice layout. Each round visits every node except the two poles
 * and sets its value from its s-t-order coordinate and the mean of its neighbours' current values.
 * Values are updated in place, so later nodes in the same round already see the new ones. Rounds
 * stop once the largest change falls below 1e-6, or after 1000 rounds.
 */
package de.caldenia.visualization.layout.SimpleLatticeLayouter;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

/**
 * Centroid step of the lattice layout: every node except the two poles moves towards the centroid
 * of its neighbours, y_v = (1 - w) y0_v + w * mean of y_u over the neighbours u, where y0 is the
 * coordinate from the s-t-order and w the centroid weight. Repeated until nothing moves any more
 * (the poles keep their coordinates).
 */
public class CentroidCalculatorForY {

	private static final int MAX_ROUNDS = 1000;
	private static final double PRECISION = 1e-6;

	private final double centroidWeight;

	public CentroidCalculatorForY(double centroidWeight) {
		this.centroidWeight = centroidWeight;
	}

	/**
	 * @param coordinates
	 *            the coordinates from the s-t-order, indexed by nodeMap; replaced by the result
	 * @param source
	 *            nodeMap index of the south pole
	 * @param target
	 *            nodeMap index of the north pole
	 */
	public void calcYPostitions(Graph network, double[] coordinates, int source, int target, NodeMap nodeMap) {
		// Mixing with the saved originals rather than the previous round's values keeps the
		// s-t-order's influence fixed from round to round. Example with w = 0.5, y0 = 2 and
		// neighbours at 0 and 6: 0.5*2 + 0.5*3 = 2.5.
		final double[] original = coordinates.clone();
		for (int round = 0; round < MAX_ROUNDS; round++) {
			double change = 0;
			for (Node v : network.getNodeArray()) {
				final int index = nodeMap.getInt(v);
				if (index == source || index == target) {
					continue;
				}
				double sum = 0;
				int count = 0;
				for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
					sum += coordinates[nodeMap.getInt(nc.node())];
					count++;
				}
				// A node without neighbours keeps its value.
				if (count == 0) {
					continue;
				}
				final double value = (1 - centroidWeight) * original[index] + centroidWeight * sum / count;
				change = Math.max(change, Math.abs(value - coordinates[index]));
				coordinates[index] = value;
			}
			if (change < PRECISION) {
				break;
			}
		}
	}
}
