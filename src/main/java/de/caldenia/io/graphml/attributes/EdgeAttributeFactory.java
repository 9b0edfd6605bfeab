/*
 * Defines edge attributes from GraphML keys in the edge manager and stores their values through
 * the generic item setter of the base factory.
 */
package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;

import java.util.Arrays;
import java.util.List;

import org.calderio.graphml.io.ParserContext;

public class EdgeAttributeFactory extends AbstractAttributeFactory {

	/**
	 * These keys are refused so that direction, confirmation and edge ID are never defined as
	 * ordinary edge attributes.
	 */
	private static final List<String> DENY_KEYS = Arrays.asList("caldenia.direction",
			"caldenia.confirmation", "caldenia.edgeID");

	@Override
	public int getScopeType() {
		// Scope 2 matches the edge scope used in ZipGraphMLIOHandler, and defineAttribute rejects
		// any other scope.
		return 2;
	}

	@Override
	public boolean isDenyKey(String attributeID) {
		return DENY_KEYS.contains(attributeID);
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void setValue(ParserContext parserContext, AttributeStructure attr, String value) {
		setAttributeValue(parserContext, (AttributeInterface) attr, value);
	}

	@Override
	protected AttributeStructure defineAttribute(String name, AttributeStructure.AttributeType type) {
		return network.getEdgeAttributeManager().createAttribute(name, type);
	}

}
