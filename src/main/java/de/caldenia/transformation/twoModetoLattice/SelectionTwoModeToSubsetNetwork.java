package de.caldenia.transformation.twoModetoLattice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.p;

public class SelectionTwoModeToSubsetNetwork extends TwoModeToSubsetNetwork {
	
	@Override
	protected void SetLeftAndRight() {
		List selection = network.getNodeAttributeManager().getSelectedItems();
		
		actorSide.addAll(selection);
		// Features are the union of the selected actors' opposite sets, so one selected actor is
		// enough to include a feature.
		featureSide.addAll(getAllNeighbors(actorSide));
	}

	private Set<p> getAllNeighbors(Set<p> children) {
		final HashSet<p> parents = new HashSet<p>();
		
		for (p node : children)
			parents.addAll(getOppositeSet(node));
		
		return parents;
	}
}
