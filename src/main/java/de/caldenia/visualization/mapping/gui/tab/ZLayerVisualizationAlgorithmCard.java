/*
 * An algorithm card for a visualization that takes no user-set options: its panel stays empty,
 * nothing is passed to the algorithm before it runs, and respecting the selection is switched off.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.visualization.mapping.Visualization;

public final class ZLayerVisualizationAlgorithmCard<GraphItem, T extends Visualization<GraphItem>>
		extends AbstractVisualizationAlgorithmCard<GraphItem, T> {

	/**
	 * Calls the superclass constructor that takes no item scope.
	 */
	public ZLayerVisualizationAlgorithmCard(String title, Mediator mediator, T algorithm) {
		super(title, mediator, algorithm);
	}

	@Override
	public void initializePanel() {
		// intentional empty
	}

	@Override
	protected void setParameters(Network network) {
		// intentional empty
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
