/*
 * Builds the options for a radial visualization: a node value, a link value and a scope. On each
 * run it resolves the chosen attributes against the current network and passes them, the scope and
 * the network to the algorithm. The card is generic over RadialVisualization subtypes, so any
 * subclass of the algorithm can share this panel.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.visualization.layout.gui.tab.AbstractLayoutAlgorithmCard;
import de.caldenia.visualization.mapping.radial.RadialVisualization;

public final class RadialVisualizationAlgorithmCard<T extends RadialVisualization>
		extends AbstractLayoutAlgorithmCard<T> {
	private static final String NODE_WEIGHT = "node value";
	private static final String EDGE_WEIGHT = "link value";
	private static final String SCOPE = "scope";

	private EdgeAttributeComboBox edgeWeightBox;
	private DropdownOptionItem<RadialVisualization.Scope> scopeBox;
	private NodeAttributeComboBox nodeWeightBox;


	/**
	 * Creates a <code>RadialVisualizationAlgorithmCard</code> controlling
	 * properties of the passed <code>radialVisualization</code>,
	 * parts of the behavior are related to the given <code>mediator</code>.
	 * 
	 * @param mediator
	 *            a mediator
	 * @param radialVisualization
	 *            the layout the card contains information about
	 */
	public RadialVisualizationAlgorithmCard(String cardName, Mediator mediator,
			T radialVisualization) {
		super(cardName, mediator, radialVisualization);
	}

	@Override
	protected void setParameters(Network network) {
		// Each combo box value is resolved to a concrete attribute of this network and then cast
		// to the raw AttributeInterface that the algorithm's setters take.
		this.algorithm.setWeight((AttributeInterface) nodeWeightBox.getValue()
				.getAttribute(network));
		this.algorithm.setEdgeWeight((AttributeInterface) edgeWeightBox
				.getValue().getAttribute(network));
		this.algorithm.setScope(scopeBox.getValue());
		// The network is set last, after all the settings it will be used with.
		this.algorithm.setNetwork(network);
	}


	@Override
	protected void initializePanel() {
		// The node and link value boxes come from the shared factory, so they offer the same
		// choices as other cards that use it.
		nodeWeightBox = CollectionComboBoxFactory.getNodeWeightComboBox();
		addOptionItem(nodeWeightBox, NODE_WEIGHT);
		edgeWeightBox = CollectionComboBoxFactory.getEdgeWeightComboBox();
		addOptionItem(edgeWeightBox, EDGE_WEIGHT);
		// Offers every constant of RadialVisualization.Scope.
		scopeBox = new DropdownOptionItem<RadialVisualization.Scope>(
				RadialVisualization.Scope.values());
		addOptionItem(scopeBox, SCOPE);
	}

}
