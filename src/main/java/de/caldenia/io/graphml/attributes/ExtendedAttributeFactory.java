package de.caldenia.io.graphml.attributes;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;

import org.calderio.graphml.io.ParserContext;

/**
 * Turns the GraphML keys of one scope into attributes of the network and stores the values read
 * for them. ExtendedAttributesInputHandler uses one factory per scope.
 */
public interface ExtendedAttributeFactory {

	/**
	 * Binds the factory to the network the attributes are created in (null unbinds it).
	 */
	void setNetwork(Network network);

	/**
	 * @return the GraphML scope of the keys this factory reads (1 nodes, 2 edges, 3 graph)
	 */
	int getScopeType();

	/**
	 * @return true if no attribute is to be created for the key with this name
	 */
	boolean isDenyKey(String attributeName);

	/**
	 * Creates the attribute for a key.
	 * @param attributeName the key's attr.name
	 * @param type the GraphML type code (see Helper4GraphMLIO.getByteForTypeString)
	 * @param appliesTo the key's scope
	 */
	AttributeStructure defineAttribute(String attributeName, int type, int appliesTo);

	/**
	 * Stores the value of a data element for the element being parsed.
	 */
	void setValue(ParserContext parserContext, AttributeStructure attribute, String value);
}
