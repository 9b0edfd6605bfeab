/*
 * Edge betweenness that also fills nodeResult in the same accumulation pass, so node scores come
 * at no extra traversal.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.Node;

public class EdgeNodeBetweenness extends EdgeBetweenness {

	/**
	 * same as edge betweenness but also computes node betweenness scores as a
	 * by-product.
	 */

	private class EdgeNodeBetweennessAccumulator extends
			EdgeBetweenness.EdgeBetweennessAccumulator {

		@Override
		public void initData() {
			super.initData();
			nodeResult = graph.createNodeMap();
		}

		@Override
		public void accumulationLoop(Node w) {
			super.accumulationLoop(w);
			// For every accumulated node except the current source s, its delta is added to its
			// running node score.
			if (!w.equals(s)) {
				nodeResult
						.setDouble(w, nodeResult.getDouble(w) + delta.getDouble(w));
			}

		}
	}

	@Override
	protected EdgeBetweenness.EdgeBetweennessAccumulator createAccumulator() {
		return new EdgeNodeBetweennessAccumulator();
	}
}
