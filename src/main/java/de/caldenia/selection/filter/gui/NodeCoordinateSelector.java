package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.NumberMatcher;
import de.caldenia.selection.match.gui.AttributeMatcherFilterCard;

import org.calderio.graphml.h.p;

/**
 * Selects nodes according to their x/y position.
 */
public class NodeCoordinateSelector
		extends
		MultiPropertyComplexSelector.RadioMultiPropertyComplexSelector<p, Double, NumberMatcher<Double>> {

	/**
	 * Positions are the node center coordinates returned by the graph.
	 */
	private static final PropertySource<p, Double> X_POS = new PropertySource<p, Double>(
			"x") {
		@Override
		public Double getValue(p id, Network net) {
			return net.getGraph2D().getCenterX(id);
		}
	};

	private static final PropertySource<p, Double> Y_POS = new PropertySource<p, Double>(
			"y") {
		@Override
		public Double getValue(p id, Network net) {
			return net.getGraph2D().getCenterY(id);
		}
	};

	/**
	 * Create new instance.
	 */
	public NodeCoordinateSelector() {
		// Built without the bounds the edge width card receives, since center coordinates are not
		// limited to non-negative values.
		super(new AttributeMatcherFilterCard.DecimalFilterCard(), X_POS, Y_POS);
	}
}
