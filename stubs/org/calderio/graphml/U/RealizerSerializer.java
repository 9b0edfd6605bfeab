// Stand-in for the missing graph library: common part of the GraphML realizer serializers (the
// element name and namespace a realizer is written under), written from its callers.
package org.calderio.graphml.U;

import java.awt.Color;

import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class RealizerSerializer {

	/** Local name of the element the realizer is written in. */
	public abstract String getName();

	public abstract Class getRealizerClass();

	/** Namespace of the realizer's element; the graphics namespace unless overridden. */
	public String getNamespaceURI() {
		return GraphMLHandler.GRAPHICS_NS;
	}

	public String getNamespacePrefix() {
		return GraphMLHandler.GRAPHICS_PREFIX;
	}

	public boolean canHandle(Node node, ParserContext context) {
		return getName().equals(node.getLocalName()) && getNamespaceURI().equals(node.getNamespaceURI());
	}

	/** A new realizer of getRealizerClass(), or null if it has no public no-argument constructor. */
	public Object createRealizerInstance(Node node, ParserContext context) {
		try {
			return getRealizerClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	// ---- helpers shared by the serializers

	static String color(Color c) {
		if (c == null) {
			return null;
		}
		String s = String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
		return c.getAlpha() == 255 ? s : s + String.format("%02X", c.getAlpha());
	}

	static Color color(String s) {
		if (s == null || !s.startsWith("#") || (s.length() != 7 && s.length() != 9)) {
			return null;
		}
		int r = Integer.parseInt(s.substring(1, 3), 16);
		int g = Integer.parseInt(s.substring(3, 5), 16);
		int bl = Integer.parseInt(s.substring(5, 7), 16);
		int a = s.length() == 9 ? Integer.parseInt(s.substring(7, 9), 16) : 255;
		return new Color(r, g, bl, a);
	}

	static Element child(Node parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static String attr(Element e, String name) {
		return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	static double attr(Element e, String name, double def) {
		String s = attr(e, name);
		return s == null || s.isEmpty() ? def : Double.parseDouble(s);
	}
}
