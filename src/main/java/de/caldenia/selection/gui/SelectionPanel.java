/*
 * Base card for selection tasks: it takes its card name from the scope and view mode, keeps the
 * selection algorithm and the scope for subclasses, and runs the algorithm directly on the given
 * network.
 */
package de.caldenia.selection.gui;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.gui.AttributeManagerCard;
import de.caldenia.attributes.gui.AttributeManagerViewMode;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AbstractAlgorithmTaskCard;
import de.caldenia.selection.Selection;

public abstract class SelectionPanel<GraphItem, T extends Selection<GraphItem>>
		extends AbstractAlgorithmTaskCard {
	
	protected final T algo;
	protected final AttributeStructure.AttributeScope scope;
	public SelectionPanel(Mediator mediator, AttributeStructure.AttributeScope scope, AttributeManagerViewMode mode, T algo) {
		super(AttributeManagerCard.getCardName(scope, mode), mediator);
		this.scope = scope;
		this.algo = algo;
	}

	@Override
	public final void runAlgorithm(Network network) {
		algo.applyToNetwork(network);
	}

	/**
	 * Both respect-selection queries answer false for every selection card.
	 */
	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}
}
