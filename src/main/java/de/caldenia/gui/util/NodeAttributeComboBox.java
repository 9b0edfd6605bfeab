/*
 * Attribute combo box fixed to node scope, passing the flag and the attribute types or category to
 * AttributeStructureComboBox, which does all the work.
 */
package de.caldenia.gui.util;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import org.calderio.graphml.h.Node;

public class NodeAttributeComboBox extends AttributeStructureComboBox<AttributeInterface<Node>> {

	public NodeAttributeComboBox(boolean allowNone, AttributeStructure.AttributeType... types) {
		super(AttributeStructure.AttributeScope.NODE, allowNone, types);
	}
	
	public NodeAttributeComboBox(boolean allowNone, AttributeStructure.AttributeCategory c) {
		super(AttributeStructure.AttributeScope.NODE, allowNone, c);
	}
}
