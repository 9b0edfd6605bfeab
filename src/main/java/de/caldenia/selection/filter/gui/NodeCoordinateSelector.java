/*
 * Filters nodes by the x or y center coordinate in the network's 2D graph. It passes one decimal
 * filter card and both coordinate sources to the radio multi-property base class.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.NumberMatcher;
import de.caldenia.selection.match.gui.AttributeMatcherFilterCard;

import org.calderio.graphml.h.Node;

/**
 * Selects nodes according to their x/y position.
 */
public class NodeCoordinateSelector
		extends
		MultiPropertyComplexSelector.RadioMultiPropertyComplexSelector<Node, Double, NumberMatcher<Double>> {

	private static final PropertySource<Node, Double> X_POS = new PropertySource<Node, Double>(
			"x") {
		@Override
		public Double getValue(Node id, Network net) {
			// Uses the node's center coordinate, not a corner.
			return net.getGraph2D().getCenterX(id);
		}
	};

	private static final PropertySource<Node, Double> Y_POS = new PropertySource<Node, Double>(
			"y") {
		@Override
		public Double getValue(Node id, Network net) {
			return net.getGraph2D().getCenterY(id);
		}
	};

	/**
	 * Create new instance.
	 */
	public NodeCoordinateSelector() {
		// Unlike the edge width card, this card is built with no bounds arguments.
		super(new AttributeMatcherFilterCard.DecimalFilterCard(), X_POS, Y_POS);
	}
}
