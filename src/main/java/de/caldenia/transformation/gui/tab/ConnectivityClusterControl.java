/*
 * Builds the option card for connectivity clustering over a numeric edge attribute.
 * initializePanel offers numeric edge attributes from the collection, the clustering criteria and
 * a checkbox for alternative merges. setParameters hands these, together with the network being
 * processed, to the ConnectivityClustering instance held by the superclass.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.BooleanOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.AttributeStructureComboBox;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.transformation.network.ConnectivityClustering;

import org.calderio.graphml.h.Edge;

/**
 * Tab Card for the ConnectivityClustering
 */
public class ConnectivityClusterControl extends AbstractTransformationControl<ConnectivityClustering> {

	/**
	 * Holds an attribute chosen from the collection; only its name is used, and the real attribute
	 * is looked up again in each network.
	 */
	private AttributeStructureComboBox<Attribute<Edge>> m_edgeAttr;
	private BooleanOptionItem m_testAlternatives;
	private DropdownOptionItem<ConnectivityClustering.CRITERIA> m_criteria;

	/**
	 * Creates a Tab Card to control {@link ConnectivityClustering}
	 */
	public ConnectivityClusterControl(final String name, final Mediator mediator, boolean workOnCopy) {
		super(name, mediator, new ConnectivityClustering(), workOnCopy);
	}

	@Override
	protected void setParameters(Network network) {
		algo.setNetwork(network);
		algo.setAlternativeTesting(m_testAlternatives.getValue());
		algo.setClusteringCriteria(this.m_criteria.getValue());
		// The lookup goes by name, so each network passes its own edge attribute object under the
		// chosen name.
		algo.setEdgeAttribute(
				(AttributeInterface) network.getEdgeAttributeManager().getAttribute(this.m_edgeAttr.getValue().getName()));

	}

	@Override
	protected void initializePanel() {
		m_edgeAttr = CollectionComboBoxFactory.getComboBoxForAttributeScope(AttributeStructure.AttributeScope.EDGE, false, AttributeStructure.AttributeCategory.Number);
		addOptionItem(m_edgeAttr, "edge attribute");

		// Dropdown entries follow the declaration order of the CRITERIA constants.
		m_criteria = new DropdownOptionItem<ConnectivityClustering.CRITERIA>(ConnectivityClustering.CRITERIA.values());
		addOptionItem(m_criteria, "clustering criteria");

		m_testAlternatives = new BooleanOptionItem();
		m_testAlternatives.setValue(Boolean.valueOf(false));
		addOptionItem(m_testAlternatives, "check alternative merges");
	}



}
