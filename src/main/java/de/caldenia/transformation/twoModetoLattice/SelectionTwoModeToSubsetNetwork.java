/*
 * Builds the two sides from the current node selection, not from edge direction: the selected
 * items become actors, and every node that any actor's neighbors() iteration yields becomes a
 * feature. The rest of the build is inherited.
 */
package de.caldenia.transformation.twoModetoLattice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.Node;

public class SelectionTwoModeToSubsetNetwork extends TwoModeToSubsetNetwork {
	
	@Override
	protected void SetLeftAndRight() {
		List selection = network.getNodeAttributeManager().getSelectedItems();
		
		actorSide.addAll(selection);
		featureSide.addAll(getAllNeighbors(actorSide));
	}

	/**
	 * This is a union, not an intersection, so a feature shared by several actors is kept once.
	 */
	private Set<Node> getAllNeighbors(Set<Node> children) {
		final HashSet<Node> parents = new HashSet<Node>();
		
		for (Node node : children)
			parents.addAll(getOppositeSet(node));
		
		return parents;
	}
}
