/*
 * Plugs a stress accumulator into the shared path search: the constructor installs it before
 * setNetwork, whose initData call creates a fresh nodeResult. During back-propagation each popped
 * node passes 1 + delta to each predecessor, and every node other than the source adds sigma times
 * delta to its result.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Shortest path stress centrality
 */
public class StressCentrality extends PathCentralityAlgorithm {

	/**
	 * CentralityAccumulator for Stress Centrality
	 */
	private class StressCentralityAccumulator extends AbstractCentralityAccumulator {

		public StressCentralityAccumulator() {
			super(StressCentrality.this);
		}
		
		@Override
		public void initData() {
			super.initData();
			StressCentrality.this.nodeResult = StressCentrality.this.graph.createNodeMap();
		}

		@Override
		public void accumulationLoop(Node w) {
			// Read before the loop; delta(w) is already complete because w's successors were
			// popped earlier.
			double temp = sigma.getDouble(w) * delta.getDouble(w);
			double update = 1 + delta.getDouble(w);
			// for all predecessor edges e
			for (Edge e : StressCentrality.this.getPredecessors(w)) {
				Node v = e.opposite(w);
				// accumulation
				double stress_update = delta.getDouble(v) + update;
				delta.set(v, stress_update);
			}
			// The source gets no stress from its own search.
			if (!w.equals(s)) {
				StressCentrality.this.nodeResult.setDouble(w, StressCentrality.this.nodeResult.getDouble(w) + temp);

			}

		}
	}

	/**
	 * ctor
	 */
	public StressCentrality() {
		accumulator = new StressCentralityAccumulator();
	}

}
