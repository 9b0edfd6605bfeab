/*
 * Replaces the network's edges with two-step walks over its current edges: from each node v it
 * follows adjacency1 to a neighbour w, then adjacency2 from w to a node u, and records (v, u).
 * doTransformation gathers all pairs first and only then removes every edge and creates one edge
 * per pair.
 */
package de.caldenia.transformation;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.base.Network;
import de.caldenia.util.GeneralPair;
import de.caldenia.util.Pair;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public abstract class AdjacencyPower extends TransformationAlgorithm {

	public static abstract class AdjacencySelector {
		public abstract EdgeCursor adjacentEdges(Network n, Node v);
	}

	protected static AdjacencySelector aSelector = new AdjacencySelector() {

		@Override
		public EdgeCursor adjacentEdges(Network n, Node v) {
			return n.outEdges(v);
		}

	};

	protected static AdjacencySelector atSelector = new AdjacencySelector() {

		@Override
		public EdgeCursor adjacentEdges(Network n, Node v) {
			return n.inEdges(v);
		}

	};

	protected final AdjacencySelector adjacency1;
	protected final AdjacencySelector adjacency2;

	public AdjacencyPower(AdjacencySelector adjSelector1, AdjacencySelector adjSelector2) {
		adjacency1 = adjSelector1;
		adjacency2 = adjSelector2;
	}

	public List<Pair<Node, Node>> getTransformation() {
		List<Pair<Node, Node>> edges = new ArrayList<Pair<Node, Node>>();
		// Unconfirmed edges are hidden only while the walks are gathered, so neither step can pass
		// over them.
		try (ScopedGraphHider egh = Helper4Algorithms.getUnconfirmedEdgesGraphHider(network)) {
			NodeCursor nc = network.getGraph2D().nodes();
			while (nc.ok()) {
				Node v = nc.node();
				EdgeCursor ec1 = adjacency1.adjacentEdges(network, v);
				while (ec1.ok()) {
					Node w = network.opposite(ec1.edge(), v);
					EdgeCursor ec2 = adjacency2.adjacentEdges(network, w);
					while (ec2.ok()) {
						Node u = network.opposite(ec2.edge(), w);
						// Each walk adds its own pair, so a pair reached through k middle nodes
						// yields k parallel edges; with aSelector then atSelector, v also comes
						// back to itself over its own out-edge, giving (v, v).
						edges.add(new GeneralPair<Node, Node>(v, u));
						ec2.next();
					}
					ec1.next();
				}
				nc.next();
			}
		}
		return edges;
	}

	@Override
	protected void doTransformation() {
		List<Pair<Node, Node>> edges = getTransformation();

		// replace edges
		network.getGraph2D().firePreEvent();
		try {
			// remove existing edges
			EdgeCursor ec = network.getGraph2D().edges();
			while (ec.ok()) {
				network.getGraph2D().removeEdge(ec.edge());
				ec.next();
			}

			// add new edges
			for (Pair<Node, Node> e : edges) {
				network.createEdge(e.getFirst(), e.getSecond(), true);
			}
		} finally {
			network.getGraph2D().firePostEvent();
		}
	}

}
