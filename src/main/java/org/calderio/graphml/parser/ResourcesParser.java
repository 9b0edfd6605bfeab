/*
 * Collects shared resource elements for later lookup. acceptKey claims a key only when the target
 * is 7 and its type attribute equals "resources"; parseData then takes the first Resources child
 * element in the expected namespace and registers each Resource element under it with the
 * context's resource registry, which parses them lazily when resolved.
 */
package org.calderio.graphml.parser;

import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Registers the shared resources of a GraphML data element.
 * 
 * 
 */
class ResourcesParser implements KeyHandler, Prioritized {

	public boolean acceptKey(NamedNodeMap attributes, int target) {
		if (target != 7) {
			return false;
		}
		String type = null;
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			// Names are compared lowercased, so any casing matches; if several match, the last
			// one's value is used.
			if ("yfiles.type".equals(attr.getNodeName().toLowerCase())) {
				type = attr.getNodeValue();
			}
		}
		if (type != null && "resources".equals(type)) {
			return true;
		} else {
			return false;
		}
	}

	public void parseData(NodeParseContext ctx, boolean simple, Node node) {
		if (simple) {
			return;
		}

		ParserContext.ResourceRegistry registry = (ParserContext.ResourceRegistry) ctx
				.getObject(ParserContext.ResourceRegistry.class);
		// Without a registry there is nowhere to record resources, so parsing stops.
		if (registry == null) {
			return;
		}

		Node resourcesContainer = null;

		// Only the first matching container is used; further Resources siblings are ignored.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node n = node.getChildNodes().item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && "Resources".equals(n.getLocalName())
					&& "http://www.yworks.com/xml/graphml".equals(n.getNamespaceURI())) {
				resourcesContainer = n;
				break;
			}
		}

		ParserContext.NodeParser resourceParser = null;

		if (resourcesContainer != null) {
			NodeList nl = resourcesContainer.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE && "Resource".equals(n.getLocalName())
						&& "http://www.yworks.com/xml/graphml".equals(n.getNamespaceURI())) {
					registry.register(n);
				}
			}
		}
	}

	public void applyDefault(NodeParseContext context) {
	}

	/**
	 * Very low priority value, kept at half the int range so that priority differences do not
	 * overflow.
	 */
	public int getPriority() {
		return Integer.MIN_VALUE / 2;
	}

}
