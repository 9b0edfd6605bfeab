/*
 * Defines node attributes in the node attribute manager and stores parsed values through
 * setAttributeValue, refusing keys whose names are on a fixed deny list.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.io.ParserContext;

public class NodeAttributeFactory extends AbstractAttributeFactory {

	/**
	 * Holds only the node id label, which IDAttributeIOHandler reads and writes itself, so it is
	 * not defined a second time as an ordinary node attribute.
	 */
	private static final List<String> DENY_KEYS = Arrays
			.asList(IDAttributeIOHandler.NODE_ID_LABEL);

	@Override
	public int getScopeType() {
		return 1;
	}

	@Override
	public boolean isDenyKey(String name) {
		// Exact match, unlike the prefix test in NetworkAttributeFactory.
		return DENY_KEYS.contains(name);
	}

	@Override
	protected AttributeStructure defineAttribute(String name,
			AttributeStructure.AttributeType type) {
		return network.getNodeAttributeManager().createAttribute(name, type);
	}

	@Override
	public void setValue(ParserContext context, AttributeStructure attribute,
			String value) {
		setAttributeValue(context, (AttributeInterface) attribute, value);
	}

}
