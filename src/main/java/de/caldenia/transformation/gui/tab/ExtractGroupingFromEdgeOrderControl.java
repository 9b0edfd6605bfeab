/*
 * Provides the card for ExtractGroupingFromEdgeOrder, with a single item for the numeric edge
 * attribute that gives the link order. setParameters passes that choice to the algorithm.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.util.EdgeAttributeComboBox;
import de.caldenia.transformation.edgeTransformation.ExtractGroupingFromEdgeOrder;

/**
 * Tab Card to extract a partition from an edge attribute.
 */
public class ExtractGroupingFromEdgeOrderControl extends AbstractTransformationControl<ExtractGroupingFromEdgeOrder> {

	private EdgeAttributeComboBox orderAttribute;

	/**
	 * Create the tab card.
	 */
	public ExtractGroupingFromEdgeOrderControl(String name, Mediator mediator, ExtractGroupingFromEdgeOrder order, boolean workOnCopy) {
		super(name, mediator, order, workOnCopy);
	}

	@Override
	protected void setParameters(Network n) {
		// The combo box value goes straight to the algorithm without being resolved against the
		// network, so n is not read.
		this.algo.setEdgeAttribute(this.orderAttribute.getValue());
	}

	@Override
	protected void initializePanel() {
		this.orderAttribute = new EdgeAttributeComboBox(false, AttributeStructure.AttributeCategory.Number);
		this.addOptionItem(this.orderAttribute, "link order attribute");
	}

}
