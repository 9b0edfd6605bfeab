/*
 * Defines network-level attributes in the network attribute manager and stores parsed values for
 * them through setNetworkAttributeValue.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;

import org.calderio.graphml.io.ParserContext;

public class NetworkAttributeFactory extends AbstractAttributeFactory {

	@Override
	public int getScopeType() {
		return 3;
	}

	@Override
	public boolean isDenyKey(String name) {
		// Prefix test: "caldenia.dyadAttribute.weight" is refused, while "caldenia.weight" is
		// accepted.
		return name.startsWith("caldenia.dyadAttribute.");
	}

	@Override
	public void setValue(ParserContext context, AttributeStructure attribute,
			String value) {
		// The cast relies on the attribute having been created by defineAttribute through the
		// network attribute manager.
		setNetworkAttributeValue(context, (NetworkAttribute) attribute, value);
	}

	@Override
	protected AttributeStructure defineAttribute(String name,
			AttributeStructure.AttributeType type) {
		return network.getNetworkAttributeManager().createAttribute(name, type);
	}

}
