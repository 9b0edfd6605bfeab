// Stand-in for the missing graph library: GraphML serializer for node realizers. Writes and reads
// geometry, fill, border and labels; subclasses add their realizer's own properties. Written from
// its callers.
package org.calderio.graphml.U;

import java.awt.Color;

import org.calderio.graphml.P.GraphLabel;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.LineType;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;

public abstract class NodeRealizerSerializer extends RealizerSerializer {

	/** Writes the content of the realizer's element (the element itself is already open). */
	public void write(NodeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		String ns = ctx.getCurrentNamespace();
		ctx.b("Geometry", ns);
		ctx.a("x", r.getX());
		ctx.a("y", r.getY());
		ctx.a("width", r.getWidth());
		ctx.a("height", r.getHeight());
		ctx.d();
		ctx.b("Fill", ns);
		ctx.c("color", color(r.getFillColor()));
		ctx.c("color2", color(r.getFillColor2()));
		ctx.a("transparent", r.isTransparent());
		ctx.d();
		ctx.b("BorderStyle", ns);
		ctx.c("color", color(r.getLineColor()));
		writeLineType(r.getLineType(), ctx);
		ctx.d();
		for (int i = 0; i < r.labelCount(); i++) {
			ctx.b("NodeLabel", ns);
			writeLabel(r.getLabel(i), ctx);
			ctx.d();
		}
	}

	/** Reads what write wrote from the children of the realizer's element. */
	public void parse(NodeRealizer r, Node node, ParserContext context) {
		Element geometry = child(node, "Geometry");
		if (geometry != null) {
			r.setSize(attr(geometry, "width", r.getWidth()), attr(geometry, "height", r.getHeight()));
			r.setLocation(attr(geometry, "x", r.getX()), attr(geometry, "y", r.getY()));
		}
		Element fill = child(node, "Fill");
		if (fill != null) {
			r.setFillColor(color(attr(fill, "color")));
			r.setFillColor2(color(attr(fill, "color2")));
			r.setTransparent(Boolean.parseBoolean(attr(fill, "transparent")));
		}
		Element border = child(node, "BorderStyle");
		if (border != null) {
			r.setLineColor(color(attr(border, "color")));
			r.setLineType(readLineType(border, r.getLineType()));
		}
		boolean first = true;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "NodeLabel".equals(n.getLocalName())) {
				NodeLabel label = first ? r.getLabel() : r.createNodeLabel();
				readLabel(label, (Element) n);
				if (!first) {
					r.addLabel(label);
				}
				first = false;
			}
		}
	}

	static void writeLineType(LineType t, XmlWriter ctx) {
		if (t != null) {
			ctx.a("width", t.getLineWidth());
			ctx.a("style", t.getLineStyle());
		}
	}

	static LineType readLineType(Element e, LineType def) {
		String w = attr(e, "width");
		if (w == null) {
			return def;
		}
		String style = attr(e, "style");
		return LineType.a((int) Math.round(Double.parseDouble(w)), style == null ? LineType.LINE_STYLE : Byte.parseByte(style));
	}

	static void writeLabel(GraphLabel l, XmlWriter ctx) {
		ctx.a("visible", l.isVisible());
		ctx.c("fontFamily", l.getFontName());
		ctx.a("fontSize", l.getFontSize());
		ctx.a("fontStyle", l.getFontStyle());
		ctx.c("textColor", color(l.getTextColor()));
		ctx.c("backgroundColor", color(l.getBackgroundColor()));
		ctx.c("lineColor", color(l.getLineColor()));
		ctx.a("modelName", l.getModel());
		ctx.a("modelPosition", l.getPosition());
		ctx.a("rotationAngle", l.getRotationAngle());
		ctx.a("distance", l.getDistance());
		ctx.writeText(l.getText());
	}

	static void readLabel(GraphLabel l, Element e) {
		if (e.hasAttribute("visible")) {
			l.setVisible(Boolean.parseBoolean(e.getAttribute("visible")));
		}
		l.setFontName(attr(e, "fontFamily"));
		l.setFontSize((int) attr(e, "fontSize", l.getFontSize()));
		l.setFontStyle((int) attr(e, "fontStyle", l.getFontStyle()));
		Color c = color(attr(e, "textColor"));
		if (c != null) {
			l.setTextColor(c);
		}
		l.setBackgroundColor(color(attr(e, "backgroundColor")));
		l.setLineColor(color(attr(e, "lineColor")));
		l.setModel((byte) attr(e, "modelName", l.getModel()));
		l.setPosition((byte) attr(e, "modelPosition", l.getPosition()));
		l.setRotationAngle(attr(e, "rotationAngle", l.getRotationAngle()));
		l.setDistance(attr(e, "distance", l.getDistance()));
		l.setText(e.getTextContent());
	}
}
