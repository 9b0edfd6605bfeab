package de.caldenia.visualization.layout.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import org.calderio.graphml.H.RandomLayouter;

public final class RandomCard<T extends RandomLayouter> extends AbstractLayoutAlgorithmCard<T> {

	public RandomCard(String title, Mediator mediator, T alg) {

		super(title, mediator, alg);

	}

	/**
	 * This algorithm has no options in the control panel.
	 */
	@Override
	protected void initializePanel() {

	}

	/**
	 * Seeds the layout algorithm with the current time.
	 */
	@Override
	protected void setParameters(Network net) {

		// The argument differs from run to run because it is the clock in milliseconds.
		algorithm.setSeed(System.currentTimeMillis());

	}

}
