package de.caldenia.transformation;

import de.caldenia.analysis.Helper4Algorithms;
import de.caldenia.base.Network;
import de.caldenia.util.GeneralPair;
import de.caldenia.util.Pair;
import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Replaces all edges by two-step walks: for each v, a neighbour w via adjacency1, then u via
 * adjacency2 from w, giving edge (v, u). Each walk adds its own edge, so duplicates occur and
 * v→w→v yields a self-loop.
 */
public abstract class AdjacencyPower extends TransformationAlgorithm {

	public static abstract class AdjacencySelector {
		public abstract e adjacentEdges(Network n, p v);
	}

	protected static AdjacencySelector aSelector = new AdjacencySelector() {

		@Override
		public e adjacentEdges(Network n, p v) {
			return n.outEdges(v);
		}

	};

	protected static AdjacencySelector atSelector = new AdjacencySelector() {

		@Override
		public e adjacentEdges(Network n, p v) {
			return n.inEdges(v);
		}

	};

	protected final AdjacencySelector adjacency1;
	protected final AdjacencySelector adjacency2;

	public AdjacencyPower(AdjacencySelector adjSelector1, AdjacencySelector adjSelector2) {
		adjacency1 = adjSelector1;
		adjacency2 = adjSelector2;
	}

	public List<Pair<p, p>> getTransformation() {
		List<Pair<p, p>> edges = new ArrayList<Pair<p, p>>();
		// Unconfirmed edges are hidden only while walking. They are back by the time
		// doTransformation removes edges, so they are removed too.
		try (ScopedGraphHider egh = Helper4Algorithms.getUnconfirmedEdgesGraphHider(network)) {
			q nc = network.getGraph2D().nodes();
			while (nc.ok()) {
				p v = nc.node();
				e ec1 = adjacency1.adjacentEdges(network, v);
				while (ec1.ok()) {
					p w = network.opposite(ec1.edge(), v);
					e ec2 = adjacency2.adjacentEdges(network, w);
					while (ec2.ok()) {
						p u = network.opposite(ec2.edge(), w);
						edges.add(new GeneralPair<p, p>(v, u));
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
		List<Pair<p, p>> edges = getTransformation();

		// replace edges
		network.getGraph2D().firePreEvent();
		try {
			// remove existing edges
			e ec = network.getGraph2D().edges();
			while (ec.ok()) {
				network.getGraph2D().removeEdge(ec.edge());
				ec.next();
			}

			// add new edges
			for (Pair<p, p> e : edges) {
				network.createEdge(e.getFirst(), e.getSecond(), true);
			}
		} finally {
			network.getGraph2D().firePostEvent();
		}
	}

}
