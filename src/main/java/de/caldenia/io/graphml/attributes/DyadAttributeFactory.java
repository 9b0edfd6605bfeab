/*
 * Defines dyad attributes from GraphML keys that carry the dyad prefix and passes their values to
 * the matrix parser of the base factory.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DyadAttribute;

import org.calderio.graphml.io.ParserContext;

public class DyadAttributeFactory extends AbstractAttributeFactory {

	public static final String DYAD_ATTRIBUTE_PREFIX = "caldenia.dyadAttribute.";

	@Override
	public int getScopeType() {
		return 3;
	}

	@Override
	public boolean isDenyKey(String attributeID) {
		// Only keys starting with the prefix are accepted, which leaves every other scope-3 key to
		// other handlers.
		return !attributeID.startsWith(DYAD_ATTRIBUTE_PREFIX);
	}

	@Override
	public void setValue(ParserContext parserContext, AttributeStructure attr, String value) {
		setDyadAttributeValue(parserContext, (DyadAttribute) attr, value);
	}

	@Override
	protected AttributeStructure defineAttribute(String name, AttributeStructure.AttributeType type) {
		// Strips the prefix, so "caldenia.dyadAttribute.trust" becomes the attribute "trust".
		name = name.replaceFirst("^" + DYAD_ATTRIBUTE_PREFIX, "");
		return network.getDyadAttributeManager().createAttribute(name, type);
	}
}
