package de.caldenia.transformation.twoModetoLattice;

import de.caldenia.transformation.TransformationAlgorithm;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

public class TransitiveReduction extends TransformationAlgorithm {
	
	private void initEdgeMap(final g em) {
		final d[] e = network.getGraph2D().getEdgeArray();
		
		for (final d ed : e) {
			em.setBool(ed, false);
		}
	}
	
	/**
	 * Marks the edge given by a.a(c) for every two-step o() path a, b, c. Only paths of exactly
	 * two steps are checked.
	 */
	private g markNodesAsRemovable() {
		final g toRemove = network.getGraph2D().createEdgeMap();
		
		initEdgeMap(toRemove);
		
		for (final p a : network.getGraph2D().getNodeArray()) {
			for (q it = a.o(); it.ok(); it.next()) {
				final p b = it.node();
				for (q it2 = b.o(); it2.ok(); it2.next()) {
					final p c = it2.node();
					final d e = a.a(c);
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
		final g toRemove = markNodesAsRemovable();
		
		// Edges are removed only after all marks are set, so a deletion cannot hide another path
		// during the scan.
		for (final d ed : network.getGraph2D().getEdgeArray()) {
			if (toRemove.getBool(ed)) {
				network.getGraph2D().removeEdge(ed);
			}
		}
	}
}
