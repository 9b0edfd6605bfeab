/*
 * Deletes edges between nodes that are also linked by a two-step successors() path. Every such
 * edge is first marked in an edge map, and only then are marked edges deleted, so removals cannot
 * change which paths the marking pass sees.
 */
package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class TransitiveReduction extends TransformationAlgorithm {
	
	private void initEdgeMap(final EdgeMap em) {
		final Edge[] e = network.getGraph2D().getEdgeArray();
		
		for (final Edge ed : e) {
			// Every edge starts unmarked, so an edge that no path reaches reads false later.
			em.setBool(ed, false);
		}
	}
	
	/**
	 * Marks the edge given by a.getEdge(c) for every two-step successors() path a, b, c. Only paths of exactly
	 * two steps are checked.
	 */
	private EdgeMap markNodesAsRemovable() {
		final EdgeMap toRemove = network.getGraph2D().createEdgeMap();
		
		initEdgeMap(toRemove);
		
		for (final Node a : network.getGraph2D().getNodeArray()) {
			for (NodeCursor it = a.successors(); it.ok(); it.next()) {
				final Node b = it.node();
				for (NodeCursor it2 = b.successors(); it2.ok(); it2.next()) {
					final Node c = it2.node();
					final Edge e = a.getEdge(c);
					if (e != null) {
						toRemove.setBool(e, true);
					}
				}
			}
		}
		
		return toRemove;
	}
	
	@Override
	protected void doTransformation() {
		final EdgeMap toRemove = markNodesAsRemovable();
		
		// The edge array is taken before any removal, so deleting edges does not disturb this
		// loop.
		for (final Edge ed : network.getGraph2D().getEdgeArray()) {
			if (toRemove.getBool(ed)) {
				network.getGraph2D().removeEdge(ed);
			}
		}
	}
}
