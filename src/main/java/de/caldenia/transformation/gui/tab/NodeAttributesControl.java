/*
 * Card for NodeAttributesToNodes whose only option is the suffix used when attribute names
 * collide. setParameters passes the network and the suffix, falling back to a default when the
 * field is empty.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.TextOptionItem;
import de.caldenia.transformation.nodeTransformation.NodeAttributesToNodes;

public class NodeAttributesControl
    extends
      AbstractTransformationControl<NodeAttributesToNodes> {

	private TextOptionItem textOption;
	private final String TOOLTIP = "Adds the entered suffix for attributes with name collision.";
	/**
	 * Default suffix, used whenever the text field is empty.
	 */
	private final String SUFFIX = "_node";

	public NodeAttributesControl(String xmlName, Mediator mediator,
	    NodeAttributesToNodes transformation, boolean createCopyForAlgorithm) {
		super(xmlName, mediator, transformation, createCopyForAlgorithm);
	}


	@Override
	protected void setParameters(Network network) {
		algo.setNetwork(network);
		// An empty field gives "_node"; any other text, such as "_x", is used unchanged.
		if (textOption.getValue().equals(""))
			algo.setSuffix(SUFFIX);
		else
			algo.setSuffix(textOption.getValue());
	}

	@Override
	protected void initializePanel() {
		textOption = new TextOptionItem();
		textOption.setToolTip(TOOLTIP);
		addOptionItem(textOption, "name collision suffix");
	}
}
