/*
 * Filters edges by line width, read from each edge realizer's line type and checked through a
 * decimal filter card.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.NumberMatcher;
import de.caldenia.selection.match.gui.AttributeMatcherFilterCard;

import org.calderio.graphml.h.Edge;

/**
 * Selector that allows filtering edges by their line width.
 */
public class EdgeWidthSelector
		extends
		MultiPropertyComplexSelector.SinglePropertyComplexSelector<Edge, Double, NumberMatcher<Double>> {

	private static final PropertySource<Edge, Double> EDGE_WIDTH = new PropertySource<Edge, Double>(
			"edge width") {
		@Override
		public Double getValue(Edge id, Network net) {
			// The width is cast to double and boxed, so the property type matches the Double
			// number matcher.
			return (double) net.getGraph2D().getRealizer(id).getLineType().getLineWidth();
		}
	};

	/**
	 * Create new instance.
	 */
	public EdgeWidthSelector() {
		// The card receives zero and positive infinity as its bounds, so no finite upper limit is
		// set.
		super(new AttributeMatcherFilterCard.DecimalFilterCard(0d, Double.POSITIVE_INFINITY), EDGE_WIDTH);
	}

}
