/*
 * Reads GraphML key declarations and data values into extended attributes of one scope. acceptKey
 * filters each key by scope, deny list and supported type. It then has the factory define the
 * attribute and records it in key2Attribute under the key's id. parseData later looks up that map
 * through the data element's "key" attribute and hands the unescaped text to the factory, so a key
 * must be accepted before its data arrives. setNetwork passes the network straight to the factory,
 * which is where attributes are defined and values stored.
 */
package de.caldenia.io.graphml.attributes;

import com.opencsv.ICSVParser;

import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.io.graphml.CustomIOHandler;
import de.caldenia.io.graphml.GraphMLIOHandler;
import de.caldenia.io.graphml.Helper4GraphMLIO;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.calderio.graphml.parser.NodeParseContext;
import org.calderio.graphml.parser.KeyHandler;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtendedAttributesInputHandler implements
		CustomIOHandler.CustomInputHandler, KeyHandler {

	private final Logger logger = Logger
			.getLogger(ExtendedAttributesInputHandler.class);

	private static final String ATTR_KEY = "key";
	private static final String ATTR_DESCRIPTION = "attr.description";
	private static final String ATTR_DEFAULT = "attr.default";
	private static final String ATTR_TYPE = "attr.type";
	private static final String ATTR_NAME = "attr.name";

	private final ExtendedAttributeFactory attributeFactory;

	/**
	 * Maps each accepted GraphML key id to the attribute defined for it; acceptKey fills it, and
	 * parseData and readDefaultValue read it. A repeated id replaces the earlier entry, and
	 * entries are never removed.
	 */
	private final HashMap<String, AttributeStructure> key2Attribute;

	public ExtendedAttributesInputHandler(
			ExtendedAttributeFactory attributeFactory) {
		super();
		this.attributeFactory = attributeFactory;
		key2Attribute = new HashMap<String, AttributeStructure>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNetwork(Network network) {
		attributeFactory.setNetwork(network);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptKey(NamedNodeMap keyAttributes, int forAttributeType) {
		// Keys of another scope are rejected before anything is read or defined, so this handler
		// only ever defines attributes of its factory's scope.
		if (forAttributeType != attributeFactory.getScopeType()) {
			return false;
		}
		Node namedItem = keyAttributes.getNamedItem(ATTR_NAME);
		Node namedItem2 = keyAttributes.getNamedItem(ATTR_TYPE);
		Node default1 = keyAttributes.getNamedItem(ATTR_DEFAULT);
		Node descNode = keyAttributes.getNamedItem(ATTR_DESCRIPTION);
		// Both attr.name and attr.type must be present; if either is missing the key is refused
		// and no attribute is defined.
		if (namedItem != null && namedItem2 != null) {
			String name = namedItem.getNodeValue();
			if (attributeFactory.isDenyKey(name)) {
				return false;
			}
			String type = namedItem2.getNodeValue();
			byte byteForTypeString = Helper4GraphMLIO
					.getByteForTypeString(type);
			// getByteForTypeString returns -1 for a type string it does not support; such a key is
			// refused with a warning instead of defining an attribute.
			if (byteForTypeString == -1) {
				logger.warn("ignoring unsupported attribute type " + type);
				return false;
			}
			// The attribute is defined before any default or description is applied, because both
			// setters need the created structure.
			String id = keyAttributes.getNamedItem("id").getNodeValue();
			AttributeStructure attribute = attributeFactory.defineAttribute(
					name, byteForTypeString, forAttributeType);
			if (default1 != null) {
				// The default goes through convertFromString, so a list attribute receives a
				// parsed list rather than the raw text.
				attribute.setDefaultValue(convertFromString(
						default1.getNodeValue(), attribute));
			}
			if (descNode != null) {
				attribute.setDescription(descNode.getNodeValue());
			}
			key2Attribute.put(id, attribute);
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parseData(NodeParseContext context, boolean isDefault, Node data) {
		// With isDefault set, the node is a key element whose default and desc children are read,
		// not a data value.
		if (isDefault) {
			readDefaultValue(data);
			return;
		}
		// A data element with no child has no value, so nothing is set for it.
		if (data.getFirstChild() == null) {
			// ignore null values
			return;
		}
		AttributeStructure attribute = key2Attribute.get(data.getAttributes()
				.getNamedItem(ATTR_KEY).getNodeValue());
		String value = StringEscapeUtils.unescapeXml(readValue(data));

		if (attributeFactory != null) {
			attributeFactory.setValue(context, attribute, value);
		}
	}

	/**
	 * reads the default value and the description from the child elements of
	 * the given key node.
	 */
	private void readDefaultValue(Node data) {
		// A key element carries its identifier in "id", not in "key", which is why this lookup
		// differs from parseData.
		String id = data.getAttributes().getNamedItem("id")
				.getNodeValue();
		AttributeStructure attribute = key2Attribute.get(id);
		NodeList childNodes = data.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			// Text and whitespace nodes between the child elements are skipped, so only element
			// children are checked for "default" and "desc".
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (node.getLocalName().equals("default")) {
				attribute.setDefaultValue(convertFromString(readValue(node),
						attribute));
			}
			if (node.getLocalName().equals("desc")) {
				attribute.setDescription(readValue(node));
			}
		}
	}

	/**
	 * Null passes through as null, and a non-list attribute gets the XML-unescaped string. A list
	 * attribute is split by the shared CSV parser into a string list. Unbalanced quotes or an
	 * IOException are logged, and the result is null.
	 */
	protected Object convertFromString(String value, AttributeStructure attribute) {
		if (value == null) {
			return null;
		}
		value = StringEscapeUtils.unescapeXml(value);
		if (attribute.isList()) {
			final ICSVParser parser = GraphMLIOHandler.CSV_PARSER.get();
			String[] values = null;
			try {
				values = parser.parseLine(value);
				// isPending is true when a quoted field was opened but not closed within the line,
				// so the parsed values would be incomplete.
				if (parser.isPending()) {
					logger.warn("error while parsing attribute list [" + value
							+ "] in attribute " + attribute.getName()
							+ ": unbalanced quotes");
					return null;
				}
				return Arrays.asList(values);
			} catch (IOException e) {
				logger.warn("error while parsing attribute list [" + value
						+ "] in attribute " + attribute.getName(), e);
			}
			return null;
		} else {
			return value;
		}
	}

	/**
	 * Returns only the first child's value, e.g. the text of a simple element, and null when the
	 * element is empty.
	 */
	private String readValue(Node node) {
		if (node.getFirstChild() == null) {
			return null;
		}
		return node.getFirstChild().getNodeValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyDefault(NodeParseContext context) {

	}
}
