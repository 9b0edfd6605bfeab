/*
 * Option card for NodeDiagram that offers only list attributes. When the selected attribute
 * changes, it is passed on to a ListAttributeColorControl. The colors the user picks there become
 * the diagram's color mapping when parameters are set.
 */
package de.caldenia.visualization.mapping.diagram;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.AttributeFactory;
import de.caldenia.gui.tabs.option.AttributeColorControl;
import de.caldenia.visualization.mapping.gui.tab.AbstractVisualizationAlgorithmCard;

import org.calderio.graphml.h.Node;

public class NodeDiagramCard extends
		AbstractVisualizationAlgorithmCard<Node, NodeDiagram> {

	private AttributeColorControl discreteColors;

	public NodeDiagramCard(String header, Mediator m, NodeDiagram alg) {
		super(header, m, alg);
	}

	@Override
	public void initializePanel() {
		// The control is created here rather than in the constructor, so attributeChanged and
		// setParameters need initializePanel to have run first.
		discreteColors = new ListAttributeColorControl();
		addWideOptionItem(discreteColors, "discrete colors");
	}

	@Override
	protected void setParameters(Network network) {
		// Passes the key-to-color map from the control, and its key set decides which list values
		// get pie slices.
		algorithm.setColorMapping(discreteColors
				.getValue());
	}

	@Override
	protected AttributeStructure.AttributeCategory getRequiredAttributeCategory() {
		// Restricting attributes to lists matches NodeDiagram, which reads each node's value
		// through getStringList.
		return AttributeStructure.AttributeCategory.List;
	}

	@Override
	protected boolean hasUniform() {
		return false;
	}

	@Override
	protected void attributeChanged(final AttributeFactory<AttributeInterface<Node>> attrSelector) {
		discreteColors.setAttribute(attrSelector);
	}

}
