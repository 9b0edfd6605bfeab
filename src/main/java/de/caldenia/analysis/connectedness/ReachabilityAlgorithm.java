package de.caldenia.analysis.connectedness;

import de.caldenia.analysis.AnalysisAlgorithm;
import de.caldenia.attributes.AttributeStructure;

import java.util.Arrays;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * measures for each pair of nodes whether they can be reached from each other
 */
public class ReachabilityAlgorithm extends AnalysisAlgorithm {

	/**
	 * Defaults to false, so components come from GraphConnectivity.connectedComponents(g) unless setDirected(true) is called.
	 */
	private boolean directed;

	@Override
	protected void doMainAnalysis() {
		Graph2D g = network.getGraph2D();
		// This is an N by N matrix. Pairs that are never filled stay 0, and reachable pairs are
		// set to 1.
		dyadResult = new double[g.nodeCount()][g.nodeCount()];

		NodeList[] components;
		if (directed) {
			components = GraphConnectivity.stronglyConnectedComponents(g);
		} else {
			components = GraphConnectivity.connectedComponents(g);
		}

		boolean[] reached = new boolean[g.nodeCount()];

		for (NodeList source : components) {
			// Marks every pair within the component, including each node with itself.
			fillDyads(source, source, 1); // a node can be reached from itself
			if (directed) {
				// For a directed graph, reachability is taken from source.firstNode() alone, and a target
				// component counts as reached when its firstNode() node is marked.
				Arrays.fill(reached, false);
				GraphConnectivity.markReachableNodes(g, source.firstNode(), true, reached);
				for (NodeList target : components) {
					if (source != target && reached[target.firstNode().index()]) {
						fillDyads(source, target, 1);
					}
				}
			}
		}
	}

	private void fillDyads(NodeList a, NodeList b, int value) {
		NodeCursor ac = a.nodes();
		// Each cursor advances with cyclicNext and is bounded by size(), so every pair is written
		// once.
		for (int i = 0; i < a.size(); i++) {
			NodeCursor bc = b.nodes();
			for (int j = 0; j < b.size(); j++) {
				dyadResult[ac.node().index()][bc.node().index()] = value;
				bc.cyclicNext();
			}
			ac.cyclicNext();
		}
	}

	@Override
	public AttributeStructure.AttributeType getResultType() {
		return AttributeStructure.AttributeType.Integer;
	}

	public void setDirected(Boolean directed) {
		this.directed = directed;
	}
}
