// Stand-in for the missing graph library: the XML output of a GraphML write (start/end element,
// attributes, text), written from its callers.
package org.calderio.graphml.e;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlWriter {

	public static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private final Document document;
	private final String defaultNamespace;
	/** namespace URI -> prefix */
	private final Map<String, String> prefixes = new HashMap<String, String>();
	private Node current;

	public XmlWriter(Document document, String defaultNamespace) {
		this.document = document;
		this.defaultNamespace = defaultNamespace;
		this.current = document;
	}

	/** Binds a prefix to a namespace; declared on the root element. */
	public void addNamespace(String uri, String prefix) {
		if (uri == null || uri.equals(defaultNamespace) || prefixes.containsKey(uri)) {
			return;
		}
		if (prefixes.containsValue(prefix)) {
			prefix = prefix + prefixes.size();
		}
		prefixes.put(uri, prefix);
		Element root = document.getDocumentElement();
		if (root != null) {
			root.setAttributeNS(XMLNS, "xmlns:" + prefix, uri);
		}
	}

	/** Starts an element with the given local name in the given namespace (null: GraphML). */
	public void writeStartElement(String name, String namespace) {
		Element element;
		if (namespace == null || namespace.equals(defaultNamespace)) {
			element = document.createElementNS(defaultNamespace, name);
		} else {
			if (!prefixes.containsKey(namespace)) {
				addNamespace(namespace, "ns" + prefixes.size());
			}
			element = document.createElementNS(namespace, prefixes.get(namespace) + ":" + name);
		}
		current.appendChild(element);
		current = element;
		if (current == document.getDocumentElement()) {
			for (Map.Entry<String, String> en : prefixes.entrySet()) {
				element.setAttributeNS(XMLNS, "xmlns:" + en.getValue(), en.getKey());
			}
		}
	}

	/** Adds a string attribute to the current element. */
	public void writeAttribute(String name, String value) {
		if (value != null) {
			((Element) current).setAttribute(name, value);
		}
	}

	/** Adds an attribute with the text form of a number or boolean. */
	public void writeAttribute(String name, Object value) {
		if (value != null) {
			((Element) current).setAttribute(name, String.valueOf(value));
		}
	}

	/** Ends the current element. */
	public void writeEndElement() {
		current = current.getParentNode();
	}

	/**
	 * Drops the element closed last if nothing was written into it (no child and no attribute but
	 * the given one).
	 */
	public void removeLastIfEmpty(String keptAttribute) {
		Node last = current.getLastChild();
		if (last instanceof Element && !last.hasChildNodes()) {
			int n = last.getAttributes().getLength();
			if (n == 0 || (n == 1 && ((Element) last).hasAttribute(keptAttribute))) {
				current.removeChild(last);
			}
		}
	}

	/** Namespace URI of the element being written. */
	public String getCurrentNamespace() {
		return current.getNamespaceURI();
	}

	/** Adds text content to the current element. */
	public void writeText(String text) {
		if (text != null) {
			current.appendChild(document.createTextNode(text));
		}
	}
}
