/*
 * Filters nodes by color, matched against either the fill color or the border color of each node's
 * realizer. The radio multi-property base class receives one color filter card and both property
 * sources.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.Matcher;
import de.caldenia.selection.match.gui.MatcherFilterCard;

import java.awt.Color;

import org.calderio.graphml.h.Node;

/**
 * Selector that allows filtering nodes by their fill or border color.
 */
public class NodeColorSelector
		extends
		MultiPropertyComplexSelector.RadioMultiPropertyComplexSelector<Node, Color, Matcher<Color, Color>> {

	/**
	 * The border color comes from the realizer's line color, the same getter the edge color
	 * selector reads for edges.
	 */
	private static final PropertySource<Node, Color> BORDER_COLOR = new PropertySource<Node, Color>(
			"border") {
		@Override
		public Color getValue(Node id, Network net) {
			return net.getGraph2D().getRealizer(id).getLineColor();
		}
	};

	private static final PropertySource<Node, Color> NODE_COLOR = new PropertySource<Node, Color>(
			"node") {
		@Override
		public Color getValue(Node id, Network net) {
			return net.getGraph2D().getRealizer(id).getFillColor();
		}
	};

	/**
	 * Create new instance.
	 */
	public NodeColorSelector() {
		// The fill-color source is passed before the border-color source.
		super(new MatcherFilterCard.ColorFilterCard(), NODE_COLOR, BORDER_COLOR);
	}

}
