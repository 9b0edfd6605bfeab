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
		ctx.writeStartElement("Geometry", ns);
		ctx.writeAttribute("x", r.getX());
		ctx.writeAttribute("y", r.getY());
		ctx.writeAttribute("width", r.getWidth());
		ctx.writeAttribute("height", r.getHeight());
		ctx.writeEndElement();
		ctx.writeStartElement("Fill", ns);
		ctx.writeAttribute("color", color(r.getFillColor()));
		ctx.writeAttribute("color2", color(r.getFillColor2()));
		ctx.writeAttribute("transparent", r.isTransparent());
		ctx.writeEndElement();
		ctx.writeStartElement("BorderStyle", ns);
		ctx.writeAttribute("color", color(r.getLineColor()));
		writeLineType(r.getLineType(), ctx);
		ctx.writeEndElement();
		for (int i = 0; i < r.labelCount(); i++) {
			ctx.writeStartElement("NodeLabel", ns);
			writeLabel(r.getLabel(i), ctx);
			ctx.writeEndElement();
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
			ctx.writeAttribute("width", t.getLineWidth());
			ctx.writeAttribute("style", t.getLineStyle());
		}
	}

	static LineType readLineType(Element e, LineType def) {
		String w = attr(e, "width");
		if (w == null) {
			return def;
		}
		String style = attr(e, "style");
		return LineType.getLineType((int) Math.round(Double.parseDouble(w)), style == null ? LineType.LINE_STYLE : Byte.parseByte(style));
	}

	static void writeLabel(GraphLabel l, XmlWriter ctx) {
		ctx.writeAttribute("visible", l.isVisible());
		ctx.writeAttribute("fontFamily", l.getFontName());
		ctx.writeAttribute("fontSize", l.getFontSize());
		ctx.writeAttribute("fontStyle", l.getFontStyle());
		ctx.writeAttribute("textColor", color(l.getTextColor()));
		ctx.writeAttribute("backgroundColor", color(l.getBackgroundColor()));
		ctx.writeAttribute("lineColor", color(l.getLineColor()));
		ctx.writeAttribute("modelName", l.getModel());
		ctx.writeAttribute("modelPosition", l.getPosition());
		ctx.writeAttribute("rotationAngle", l.getRotationAngle());
		ctx.writeAttribute("distance", l.getDistance());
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
