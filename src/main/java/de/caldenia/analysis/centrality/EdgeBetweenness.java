package de.caldenia.analysis.centrality;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.analysis.connectedness.WeaklyConnectedComponents;

import java.util.List;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;

public class EdgeBetweenness extends PathCentralityAlgorithm {

	public static Logger logger = Logger.getLogger(EdgeBetweenness.class);

	protected class EdgeBetweennessAccumulator extends
			AbstractCentralityAccumulator {

		public EdgeBetweennessAccumulator() {
			super(EdgeBetweenness.this);
		}

		@Override
		public void initData() {
			super.initData();

			// delta and sigma are computed by centrality accumulator;
			// result of analysis is an edge map
			edgeResult = graph.createEdgeMap();
		}

		/**
		 * Each edge receives a value corresponding to its involvement in
		 * shortest paths. While the graph is traversed from the source node,
		 * values are accumulated on the edge map.
		 */
		@Override
		public void accumulationLoop(Node current) {
			// Despite its name this holds the shortest-path count of current, not a distance.
			double sourceDistance = sigma.getDouble(current);
			double currentDelta = 1 + delta.getDouble(current);

			for (Edge edge : getPredecessors(current)) {
				Node pred = edge.opposite(current);

				// The edge gets the predecessor's share of paths times the dependency, e.g. sigma
				// 1 over 2 with delta 0 gives 0.5.
				double edgeCredit = sigma.getDouble(pred) / sourceDistance
						* currentDelta;
				edgeResult.setDouble(edge, edgeResult.getDouble(edge)
						+ edgeCredit);

				// The same credit is passed on so edges closer to the source collect it later.
				delta.setDouble(pred, delta.getDouble(pred) + edgeCredit);
			}
		}

	}

	public EdgeBetweenness() {
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		accumulator = createAccumulator();
	}

	protected EdgeBetweennessAccumulator createAccumulator() {
		return new EdgeBetweennessAccumulator();
	}

	@Override
	protected void doCentralityAnalysis() {
		WeaklyConnectedComponents algo = new WeaklyConnectedComponents();
		algo.setNetwork(network);
		algo.doAnalysis();
		NodeMap partition = algo.getNodeResult();
		List<List<Node>> nodes = Helper4Algorithms.getPartitionLists(network,
				partition);
		// Each weakly connected component is processed on its own.
		for (List<Node> cc : nodes) {
			doCentralityAnalysis(cc);
		}
	}

	@Override
	public boolean isEdgeStrengthEnabled() {
		return true;
	}

	@Override
	public boolean isStandardizeEnabled() {
		return false;
	}

	@Override
	public boolean isAbsoluteValueEnabled() {
		return true;
	}
}
