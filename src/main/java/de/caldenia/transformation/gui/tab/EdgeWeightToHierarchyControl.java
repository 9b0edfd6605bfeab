/*
 * Builds the card that turns a numeric edge weight into a hierarchical assignment. initializePanel
 * lists the numeric edge attributes of the collection. setParameters passes the network being
 * processed and that network's attribute with the chosen name to EdgeWeightToHierarchy.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.transformation.network.EdgeWeightToHierarchy;

import org.calderio.graphml.h.Edge;

/**
 * Transforms edge weights in a hierarchical assignment
 */
public class EdgeWeightToHierarchyControl
		extends AbstractTransformationControl<EdgeWeightToHierarchy> {

	private AttributeStructureComboBox<Attribute<Edge>> m_edgeAttr;

	/**
	 * Creates the tab card for the EdgeWeightToHierarchy algo.
	 */
	public EdgeWeightToHierarchyControl(final String name,
			final Mediator mediator, boolean workOnCopy) {
		super(name, mediator, new EdgeWeightToHierarchy(), workOnCopy);
	}

	@Override
	protected void setParameters(final Network network) {
		algo.setNetwork(network);
		// The attribute is looked up by name in each network's edge attribute manager, so every
		// network passes its own instance.
		algo.setEdgeAttribute(
				(AttributeInterface) network.getEdgeAttributeManager()
						.getAttribute(this.m_edgeAttr.getValue().getName()));

	}

	@Override
	protected void initializePanel() {
		m_edgeAttr = CollectionComboBoxFactory.getComboBoxForAttributeScope(
				AttributeStructure.AttributeScope.EDGE, false,
				AttributeStructure.AttributeCategory.Number);
		addOptionItem(m_edgeAttr, "edge attribute");

	}

}
