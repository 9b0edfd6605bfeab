// Stand-in for the missing graph library: GraphML serializer for edge realizers. Writes and reads
// bends, line style, arrows and labels; subclasses add their realizer's own properties. Written from
// its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.Arrow;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;

public abstract class EdgeRealizerSerializer extends RealizerSerializer {

	@Override
	public Class getRealizerClass() {
		return EdgeRealizer.class;
	}

	/** Writes the content of the realizer's element (the element itself is already open). */
	public void write(EdgeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		String ns = ctx.getCurrentNamespace();
		ctx.writeStartElement("Path", ns);
		for (int i = 0; i < r.bendCount(); i++) {
			Bend bend = r.getBend(i);
			ctx.writeStartElement("Point", ns);
			ctx.writeAttribute("x", bend.getX());
			ctx.writeAttribute("y", bend.getY());
			ctx.writeEndElement();
		}
		ctx.writeEndElement();
		ctx.writeStartElement("LineStyle", ns);
		ctx.writeAttribute("color", color(r.getLineColor()));
		NodeRealizerSerializer.writeLineType(r.getLineType(), ctx);
		ctx.writeEndElement();
		ctx.writeStartElement("Arrows", ns);
		ctx.writeAttribute("source", r.getSourceArrow().getName());
		ctx.writeAttribute("target", r.getTargetArrow().getName());
		ctx.writeEndElement();
		for (int i = 0; i < r.labelCount(); i++) {
			ctx.writeStartElement("EdgeLabel", ns);
			NodeRealizerSerializer.writeLabel(r.getLabel(i), ctx);
			ctx.writeEndElement();
		}
	}

	/** Reads what write wrote from the children of the realizer's element. */
	public void parse(EdgeRealizer r, Node node, ParserContext context) {
		Element path = child(node, "Path");
		if (path != null) {
			r.clearBends();
			for (Node n = path.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && "Point".equals(n.getLocalName())) {
					r.appendBend(attr((Element) n, "x", 0), attr((Element) n, "y", 0));
				}
			}
		}
		Element line = child(node, "LineStyle");
		if (line != null) {
			r.setLineColor(color(attr(line, "color")));
			r.setLineType(NodeRealizerSerializer.readLineType(line, r.getLineType()));
		}
		Element arrows = child(node, "Arrows");
		if (arrows != null) {
			r.setSourceArrow(Arrow.getArrow(attr(arrows, "source")));
			r.setTargetArrow(Arrow.getArrow(attr(arrows, "target")));
		}
		boolean first = true;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "EdgeLabel".equals(n.getLocalName())) {
				EdgeLabel label = first ? r.getLabel() : r.createEdgeLabel();
				NodeRealizerSerializer.readLabel(label, (Element) n);
				if (!first) {
					r.addLabel(label);
				}
				first = false;
			}
		}
	}
}
