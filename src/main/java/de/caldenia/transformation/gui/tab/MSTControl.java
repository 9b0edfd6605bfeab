/*
 * Card for UnionMST that asks for a numeric edge attribute. setParameters gives the algorithm the
 * network and that network's edge attribute with the chosen name.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.transformation.UnionMST;

import org.calderio.graphml.h.Edge;

public class MSTControl extends AbstractTransformationControl<UnionMST> {
	

	private AttributeStructureComboBox<Attribute<Edge>> m_edgeAttr;

	
  public MSTControl(String xmlName, Mediator mediator, boolean createCopyForAlgorithm) {
		super(xmlName, mediator, new UnionMST(), createCopyForAlgorithm);
	}

	@Override
	protected void setParameters(Network network) {
		algo.setNetwork(network);
		// The attribute is looked up by name in this network's edge attribute manager, so it is
		// found only if the network has an edge attribute with that name.
		algo.setEdgeAttribute((AttributeInterface) network.getEdgeAttributeManager().getAttribute(m_edgeAttr.getValue().getName()));
	}

	@Override
	protected void initializePanel() {
		// The combo lists edge attributes of the Number category.
		m_edgeAttr = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
	    addOptionItem(m_edgeAttr, "edge attribute");
	}


}
