/*
 * Offers a single pivot-count option for a QuickLayout instance that the card creates itself, and
 * passes the network and that count to it on each parameter transfer.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.IntegerOptionItem;
import de.caldenia.visualization.layout.QuickLayout;

public class QuickLayoutCard extends AbstractLayoutAlgorithmCard<QuickLayout> {

	private IntegerOptionItem pivots;

	public QuickLayoutCard(String title, Mediator mediator) {

		super(title, mediator, new QuickLayout());

	}

	/**
	 * Set parameters to the layout algorithm.
	 */
	@Override
	protected void setParameters(Network net) {
		// The network is handed to the algorithm here, before the pivot count is set.
		algorithm.setNetwork(net);
		algorithm.setPivots(pivots.getValue());
	}

	/**
	 * Adds components to the control panel of this algorithm.
	 */
	@Override
	protected void initializePanel() {
		pivots = new IntegerOptionItem(200, 3, Integer.MAX_VALUE, 10, 1000, 100);

		addOptionItem(pivots, "number of pivots");
	}

	@Override
	public boolean respectSelectionLegacy() {
		return false;
	}
}
