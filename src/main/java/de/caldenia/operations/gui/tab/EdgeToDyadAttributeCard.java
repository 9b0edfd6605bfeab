/*
 * Task card that lets the user tick edge-scoped attributes and hands the chosen names to an
 * EdgeToDyadAttributeAlgorithm.
 */
package de.caldenia.operations.gui.tab;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.tabs.option.AttributeCheckboxControl;
import de.caldenia.transformation.EdgeToDyadAttributeAlgorithm;
import de.caldenia.transformation.gui.tab.AbstractTransformationControl;

public class EdgeToDyadAttributeCard extends
		AbstractTransformationControl<EdgeToDyadAttributeAlgorithm> {

	private AttributeCheckboxControl attributeNames;

	public EdgeToDyadAttributeCard(String name, Mediator mediator) {
		super(name, mediator, new EdgeToDyadAttributeAlgorithm(), false);
	}

	@Override
	protected void setParameters(Network network) {
		// attributeNames is created in initializePanel, so that must run before this call;
		// otherwise this throws a NullPointerException.
		algo.setAttributeNames(attributeNames.getValue());
	}

	@Override
	protected void initializePanel() {
		this.attributeNames = new AttributeCheckboxControl(
				"edge attributes to convert", AttributeStructure.AttributeScope.EDGE, false);
		this.addWideOptionItem(this.attributeNames, "attributes");
	}

}
