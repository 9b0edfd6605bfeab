/*
 * Builds the options for the Sugiyama visualization: a node value attribute and whether status
 * levels are drawn as a background. On each run it first gives the algorithm the network, then the
 * background flag, then the chosen weight resolved against that network.
 */
package de.caldenia.visualization.mapping.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.visualization.layout.gui.tab.AbstractLayoutAlgorithmCard;
import de.caldenia.visualization.mapping.status.sugiyama.SugiyamaVisualization;

public class SugiyamaAlgorithmCard extends
		AbstractLayoutAlgorithmCard<SugiyamaVisualization> {

	private static final String BGDRAW = "show status niveaus";
	private static final String NODE_WEIGHT = "node value";

	private BooleanOptionItem drawBackgroundBox;
	private NodeAttributeComboBox nodeWeight;

	public SugiyamaAlgorithmCard(String cardName, Mediator mediator,
			SugiyamaVisualization visualization) {
		super(cardName, mediator, visualization);
	}

	@Override
	protected void initializePanel() {

		 // The first argument is true and the category is All, so any attribute category can be
		 // chosen here.
		 nodeWeight = new NodeAttributeComboBox(true, AttributeStructure.AttributeCategory.All);
		 addOptionItem(nodeWeight, NODE_WEIGHT);
		
		drawBackgroundBox = new BooleanOptionItem();
		// The status level background is shown by default.
		drawBackgroundBox.setValue(true);
		addOptionItem(drawBackgroundBox, BGDRAW);
		
	}

	@Override
	protected void setParameters(Network network) {
		// Set first so the algorithm has the network before the other settings arrive.
		algorithm.setNetwork(network);
		algorithm.setShowBackground(drawBackgroundBox.getValue());
	    // The chosen attribute is resolved against this network and cast to the raw
	    // AttributeInterface that setWeight takes.
	    algorithm.setWeight((AttributeInterface) nodeWeight.getValue().getAttribute(network));
	    
	}
}
