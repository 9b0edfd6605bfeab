/*
 * Computes node betweenness on the shortest-path framework of PathCentralityAlgorithm. The inner
 * accumulator adds each node's dependency on the current source s to its running score, and
 * standardisation scales the results by a factor built from the node count.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class NodeBetweenness extends PathCentralityAlgorithm {

	private class NodeBetweennessAccumulator extends AbstractCentralityAccumulator {

		public NodeBetweennessAccumulator() {
			super(NodeBetweenness.this);
		}

		@Override
		public void initData() {
			super.initData();
			nodeResult = graph.createNodeMap();
		}

		@Override
		public void accumulationLoop(Node node) {
			double sigma_s_w = sigma.getDouble(node);
			double w_factor = 1 + delta.getDouble(node);
			for (Edge pre_e : getPredecessors(node)) {
				Node pre = pre_e.opposite(node);
				double delta_s_v = (sigma.getDouble(pre) / sigma_s_w) * w_factor;
				delta.setDouble(pre, delta.getDouble(pre) + delta_s_v);
			}
			if (!node.equals(s))
				nodeResult.setDouble(node, nodeResult.getDouble(node) + delta.getDouble(node));
		}

		@Override
		public void standardization() {
			int nNode = graph.nodeCount();
			// The factor is (n - 2) / (n - 1), for example 8/9 for 10 nodes.
			nodeStandardization(((1 / (double) (nNode - 1)) * (nNode - 2)));
		}

	}

	public NodeBetweenness() {
		super();
		accumulator = new NodeBetweennessAccumulator();
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return true;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}

}
