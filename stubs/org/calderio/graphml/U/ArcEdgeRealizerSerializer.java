// Stand-in for the missing graph library: GraphML serializer for arc edge realizers (bends, line style, arrows, labels, arc
// type, height and ratio), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.ArcEdgeRealizer;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;

public class ArcEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public void write(EdgeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		super.write(r, ctx, data);
		if (r instanceof ArcEdgeRealizer) {
			ArcEdgeRealizer arc = (ArcEdgeRealizer) r;
			ctx.writeStartElement("Arc", ctx.getCurrentNamespace());
			ctx.writeAttribute("type", arc.getArcType());
			ctx.writeAttribute("height", arc.getHeight());
			ctx.writeAttribute("ratio", arc.getRatio());
			ctx.writeEndElement();
		}
	}

	@Override
	public void parse(EdgeRealizer r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "Arc");
		if (e != null && r instanceof ArcEdgeRealizer) {
			ArcEdgeRealizer arc = (ArcEdgeRealizer) r;
			arc.setArcType((byte) attr(e, "type", arc.getArcType()));
			arc.setHeight((float) attr(e, "height", arc.getHeight()));
			arc.setRatio((float) attr(e, "ratio", arc.getRatio()));
		}
	}

	@Override
	public String getName() {
		return "ArcEdge";
	}

	@Override
	public Class getRealizerClass() {
		return ArcEdgeRealizer.class;
	}
}
