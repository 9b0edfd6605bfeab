/*
 * Parser context bound to one DOM element: attribute lookups read that element, and
 * getObject/putObject handle the Node, NamedNodeMap and ResourceRegistry keys specially instead of
 * using the shared map. Its resource registry stores elements by id and parses each lazily on
 * first resolve.
 */
package org.calderio.graphml.parser;

import java.util.HashMap;

import org.calderio.graphml.io.ErrorHandler;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeParseContext extends ParserContext {
	private NamedNodeMap attributes;
	private Node node;
	ResourceRegistry resourceRegistry = new ResourceRegistryImpl();

	public NodeParseContext() {
		super();
	}

	public NamedNodeMap getAttributes() {
		if (attributes != null) {
			return attributes;
		} else if (node != null) {
			return node.getAttributes();
		} else {
			return null;
		}
	}

	public ErrorHandler getErrorHandler() {
		c parser = (c) getObject(c.class);
		return parser.getErrorHandler();
	}

	public String getAttributeValue(String name) {
		if (getAttributes() == null) {
			return null;
		}
		Node n = getAttributes().getNamedItem(name);
		if (n == null) {
			return null;
		} else {
			return n.getNodeValue();
		}
	}

	public Object getObject(Class clazz) {
		if (clazz == ResourceRegistry.class) {
			return resourceRegistry;
		} else if (clazz == Node.class) {
			return getNode();
		} else if (clazz == NamedNodeMap.class) {
			return getAttributes();
		} else {
			return super.getObject(clazz);
		}
	}

	public void putObject(Class key, Object value) {
		// Storing under Node.class changes the current node, so later attribute lookups read that
		// node unless a separate attribute map is held.
		if (key == Node.class) {
			setNode((Node) value);
		} else {
			super.putObject(key, value);
		}
	}

	/**
	 * @return Returns the node.
	 */
	Node getNode() {
		return node;
	}

	/**
	 * @param node
	 *            The node to set.
	 */
	void setNode(Node node) {
		this.node = node;
	}

	private class ResourceRegistryImpl implements ResourceRegistry {
		private HashMap resourcesById;

		private ResourceRegistryImpl() {
			resourcesById = new HashMap();
		}

		/**
		 * Unknown ids and a null parser both give null; otherwise the registered element is parsed
		 * on first use and the cached result returned afterwards, even if a different parser is
		 * passed.
		 */
		public Object resolve(String name, NodeParser parser, ParserContext ctx) {
			ResourceEntry e = (ResourceEntry) resourcesById.get(name);
			if (e == null) {
				return null;
			}
			if (parser == null) {
				return null;
			}
			if (e.getValue() == null) {
				e.setValue(parser.parse(e.getNode(), ctx));
			}
			return e.getValue();
		}

		public void register(Node node) {
			// The element needs an id attribute, else this throws NullPointerException;
			// registering the same id again replaces the entry and discards any cached value.
			String id = node.getAttributes().getNamedItem("id").getNodeValue();
			ResourceEntry e = new ResourceEntry();
			e.setNode(node);
			resourcesById.put(id, e);
		}

		private class ResourceEntry {
			private Object value;
			private Node node;

			private ResourceEntry() {
			}

			Object getValue() {
				return value;
			}

			Object setValue(Object o) {
				return value = o;
			}

			Node getNode() {
				return node;
			}

			Node setNode(Node n) {
				return node = n;
			}

		}

	}

}
