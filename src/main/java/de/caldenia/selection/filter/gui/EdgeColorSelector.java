/*
 * Lets the user filter edges by the line color of each edge's realizer. It hands a color filter
 * card and one property source to the single-property complex selector base class.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.gui.MatcherFilterCard;

import java.awt.Color;

import org.calderio.graphml.h.Edge;

/**
 * Selector that allows filtering edges by their line color.
 */
public class EdgeColorSelector
		extends
		MultiPropertyComplexSelector.SinglePropertyComplexSelector<Edge, Color, Matcher<Color, Color>> {

	private static final PropertySource<Edge, Color> LINE_COLOR = new PropertySource<Edge, Color>(
			"line color") {
		@Override
		public Color getValue(Edge id, Network net) {
			// Reads the color from the edge's realizer in the given network's 2D graph, so the
			// value follows the current drawing rather than any stored attribute.
			return net.getGraph2D().getRealizer(id).getLineColor();
		}
	};

	/**
	 * Create new instance.
	 */
	public EdgeColorSelector() {
		super(new MatcherFilterCard.ColorFilterCard(), LINE_COLOR);
	}

}
