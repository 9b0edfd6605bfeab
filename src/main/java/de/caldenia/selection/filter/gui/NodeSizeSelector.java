/*
 * Selects nodes by width, height or area as measured in the network's 2D graph. One decimal
 * matcher card is applied to whichever of the three properties is chosen.
 */
package de.caldenia.selection.filter.gui;

import de.caldenia.base.Network;
import de.caldenia.selection.PropertySource;
import de.caldenia.selection.gui.MultiPropertyComplexSelector;
import de.caldenia.selection.match.NumberMatcher;
import de.caldenia.selection.match.gui.AttributeMatcherFilterCard;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;

/**
 * A selector for node sizes.
 */
public class NodeSizeSelector extends MultiPropertyComplexSelector.RadioMultiPropertyComplexSelector<Node, Double, NumberMatcher<Double>> {

	private static final PropertySource<Node, Double> WIDTH = new PropertySource<Node, Double>("width") {
		@Override
		public Double getValue(Node node, Network network) {
			return network.getGraph2D().getWidth(node);
		}
	};
	private static final PropertySource<Node, Double> HEIGHT = new PropertySource<Node, Double>("height") {
		@Override
		public Double getValue(Node node, Network network) {
			return network.getGraph2D().getHeight(node);
		}
	};
	private static final PropertySource<Node, Double> AREA = new PropertySource<Node, Double>("area") {
		@Override
		public Double getValue(Node node, Network network) {
			Graph2D graph2D = network.getGraph2D();
			// Area is width times height, so a node 30 wide and 20 high has area 600.
			return graph2D.getWidth(node) * graph2D.getHeight(node);
		}
	};

	/**
	 * Construct a new selector.
	 */
	@SuppressWarnings("unchecked")
	public NodeSizeSelector() {
		// The decimal filter card supplies the number matcher shared by all three sources.
		super(new AttributeMatcherFilterCard.DecimalFilterCard(), WIDTH, HEIGHT, AREA);
	}
}
