/*
 * Gives each source node the reciprocal of its largest shortest-path distance to any other node
 * the traversal reaches, so nodes that are closer to everything score higher. The accumulator's
 * hooks are called by the path traversal of the base class and keep the running maximum in
 * nodeResult under the source s.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.O.DoubleNodePriorityQueue;
import org.calderio.graphml.h.Node;

public class EccentricityCentrality extends PathCentralityAlgorithm {

	private class EccentricityCentralityAccumulator extends
			AbstractCentralityAccumulator {

		DoubleNodePriorityQueue queue;

		public EccentricityCentralityAccumulator() {
			super(EccentricityCentrality.this);
		}

		@Override
		public void initData() {
			super.initData();

			nodeResult = graph.createNodeMap();

			queue = getQueue();
		}

		@Override
		public void accumulationLoop(Node current) {
			double distance = getDistance(current);
			// The source itself is skipped, since its distance would be 0.
			if (!current.equals(s)) {
				nodeResult.setDouble(
						s,
						Math.max(nodeResult.getDouble(s), distance));
			}
		}

		@Override
		public void accumulationFinish() {
			double largest = nodeResult.getDouble(s);
			// A largest distance of 4 gives 0.25. A non-positive maximum gives 0 instead of a
			// division by zero.
			nodeResult.setDouble(s, largest > 0 ? 1 / largest : 0);
		}

	}

	public EccentricityCentrality() {
		super();
		accumulator = new EccentricityCentralityAccumulator();
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}

}
