/*
 * Gathers the selected edges, or all edges if none is selected, into a list. It then hands each
 * one to network.reverseConfirmation, which decides per edge what changes.
 */
package de.caldenia.transformation.confirmation;

import de.caldenia.transformation.TransformationAlgorithm;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

/**
 * Reverses the confirmation of unconfirmed links (the two one-sided states swap).
 * Works on the selected links, or on all links when none is selected.
 */
public class ReverseConfirmation extends TransformationAlgorithm {

	@Override
	protected void doTransformation() {
		// The selection cursor is requested twice: once to test whether it is empty, once to
		// iterate.
		EdgeCursor ec = network.getGraph2D().selectedEdges().ok() ? network.getGraph2D().selectedEdges()
				: network.getGraph2D().edges();
		// The edges are copied before any call, so the cursor is never read while
		// reverseConfirmation is changing the network.
		List<Edge> edges = new ArrayList<Edge>();
		for (; ec.ok(); ec.next()) {
			edges.add(ec.edge());
		}
		for (Edge edge : edges) {
			network.reverseConfirmation(edge);
		}
	}
}
