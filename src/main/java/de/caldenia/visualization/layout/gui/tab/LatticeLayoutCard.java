/*
 * A card for the simple lattice layouter with no options: it adds no controls and passes nothing
 * before a run.
 */
package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DegreeOptionItem;
import de.caldenia.visualization.layout.SimpleLatticeLayouter.SimpleLatticeLayouter;

public class LatticeLayoutCard extends AbstractLayoutAlgorithmCard<SimpleLatticeLayouter> {

	private DegreeOptionItem m_slider;

	public LatticeLayoutCard(Mediator mediator) {
		super("lattice layout", mediator, new SimpleLatticeLayouter());
	}

	/**
	 * Adds no option items, so the panel stays empty.
	 */
	@Override
	protected void initializePanel() {
	}

	/**
	 * Nothing is passed on, so the layouter runs with its own settings.
	 */
	@Override
	protected void setParameters(Network net) {
	}

}
