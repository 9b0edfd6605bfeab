package de.caldenia.visualization.background.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.visualization.AbstractVisualizationAlgoCard;

/**
 * <p>
 * The RemoveBackgroundCard is the GUI-Class that removes all background
 * drawables and the background color of a network.
 * </p>
 * 
 * 
 * @caldenia.card
 * 
 */
public class RemoveBackgroundCard extends AbstractVisualizationAlgoCard<Void> {

	public RemoveBackgroundCard(Mediator mediator) {
		// No algorithm object exists, so this card must never dereference algorithm.
		super("clear background", mediator, null);
	}

	@Override
	protected void initializePanel() {

	}

	@Override
	protected void setParameters(Network net) {

	}

	@Override
	public void runAlgorithm(Network net) {
		// Clears the background drawables first, then resets the colour to null; neither step
		// looks at the selection.
		net.removeAllVisualizationBGDrawables(true, true);
		net.setBackgroundColor(null);
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}

	@Override
	public boolean respectSelectionEnabled() {
		return false;
	}

}
