// Stand-in for the missing graph library: GraphML input handler that reads the data of the key with
// a given attribute name and scope and passes each value to an attribute factory, written from its
// callers.
package org.calderio.graphml.attributes;

import org.calderio.graphml.parser.KeyHandler;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttributeInputHandler implements KeyHandler {

	/** The attr.name of the key this handler reads. */
	protected String name;
	protected String defaultValue;
	/** 1 node, 2 edge, 3 graph (the key's "for"). */
	protected int scope;
	private AttributeValueFactory factory;

	public AttributeInputHandler(String name, String defaultValue, int scope) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.scope = scope;
	}

	public void setAttributeFactory(AttributeValueFactory factory) {
		this.factory = factory;
	}

	@Override
	public boolean acceptKey(NamedNodeMap attributes, int keyFor) {
		if (keyFor != scope) {
			return false;
		}
		Node n = attributes.getNamedItem("attr.name");
		if (n == null || !n.getNodeValue().equals(name)) {
			return false;
		}
		Node id = attributes.getNamedItem("id");
		Node type = attributes.getNamedItem("attr.type");
		if (factory != null) {
			factory.defineAttribute(id == null ? null : id.getNodeValue(), keyFor,
					type == null ? 5 : AttributeOutputHandler.typeCode(type.getNodeValue()));
		}
		return true;
	}

	@Override
	public void applyDefault(org.calderio.graphml.parser.NodeParseContext context) {
		if (defaultValue != null && factory != null) {
			factory.createAttribute(context, name, defaultValue);
		}
	}

	@Override
	public void parseData(org.calderio.graphml.parser.NodeParseContext context, boolean isDefault, Node data) {
		if (isDefault) {
			// a <default> child of the key element
			for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && "default".equals(n.getLocalName())) {
					defaultValue = n.getTextContent();
				}
			}
			return;
		}
		if (factory != null) {
			factory.createAttribute(context, name, data.getTextContent());
		}
	}
}
