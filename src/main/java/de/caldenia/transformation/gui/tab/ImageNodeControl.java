/*
 * Card for an AttributeToNodeImage transformation with a single option, a text node attribute that
 * setParameters resolves in each processed network and passes to the algorithm.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.nodeTransformation.AttributeToNodeImage;

public class ImageNodeControl<T extends AttributeToNodeImage> extends AbstractTransformationControl<T> {
	

	private NodeAttributeComboBox m_nodeAttributeBox;

	
	public ImageNodeControl(String xmlName, Mediator mediator, T drawControl,
	    boolean createCopyForAlgorithm) {
		super(xmlName, mediator, drawControl, createCopyForAlgorithm);
		
	}

	@Override
	protected void setParameters(Network network) {
		algo.setAttribute((AttributeInterface) m_nodeAttributeBox.getValue().getAttribute(network));
	}

	@Override
	protected void initializePanel() {
		// Only attributes of the Text category are offered as image sources.
		m_nodeAttributeBox = new NodeAttributeComboBox(false,  AttributeStructure.AttributeCategory.Text);
		addOptionItem(m_nodeAttributeBox, "image attribute");
	}


}
