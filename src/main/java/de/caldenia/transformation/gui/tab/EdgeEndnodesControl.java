/*
 * Provides the card for EdgeEndnodesValue, which stores on each link a value derived from a node
 * value of its end nodes. The card offers an operation from every OperationType constant, a node
 * value box from the shared factory, and the name of the new edge attribute, default "value
 * endnodes". setParameters resolves the node value against the network being processed before
 * passing it on.
 */
package de.caldenia.transformation.gui.tab;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeNameOptionItem;
import de.caldenia.gui.tabs.option.DropdownOptionItem;
import de.caldenia.gui.util.CollectionComboBoxFactory;
import de.caldenia.gui.util.NodeAttributeComboBox;
import de.caldenia.transformation.EdgeEndnodesValue;

/**
 * The card controlling the {@link EdgeEndnodesValue} algorithm.
 * 
 */
class EdgeEndnodesControl extends AbstractTransformationControl<EdgeEndnodesValue> {

	private DropdownOptionItem<EdgeEndnodesValue.OperationType> typeBox;
	private NodeAttributeComboBox weightBox;
	AttributeNameOptionItem attributeName;

	/**
	 * Create a card for the {@link EdgeEndnodesValue} algo.
	 */
	public EdgeEndnodesControl(String name, Mediator mediator, EdgeEndnodesValue value, boolean workOnCopy) {
		// The algorithm instance and the work-on-copy flag are supplied by the caller.
		super(name, mediator, value, workOnCopy);
	}

	@Override
	protected void initializePanel() {
		typeBox = new DropdownOptionItem<EdgeEndnodesValue.OperationType>(EdgeEndnodesValue.OperationType.values());
		weightBox = CollectionComboBoxFactory.getNodeWeightComboBox();
		this.addOptionItem(typeBox, "operation");
		this.addOptionItem(weightBox, "node value");
		
		attributeName = new AttributeNameOptionItem(AttributeStructure.AttributeScope.EDGE);
		attributeName.setValue("value endnodes");
		this.addOptionItem(attributeName, "attribute name");
	}

	@Override
	public void setParameters(Network n) {
		algo.setOperationType(typeBox.getValue());
		// The chosen node value is resolved through getAttribute for the given network, so each
		// network passes its own attribute object.
		algo.setNodeWeight((AttributeInterface) weightBox.getValue().getAttribute(n));
		algo.setAttributeName(attributeName.getValue());
	}
}
