// Stand-in for the missing graph library: GraphML serializer for shape node realizers (geometry, colours, labels and shape type), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;

public class ShapeNodeRealizerSerializer extends NodeRealizerSerializer {

	@Override
	public String getName() {
		return "ShapeNode";
	}

	@Override
	public Class getRealizerClass() {
		return ShapeNodeRealizer.class;
	}

	@Override
	public void write(NodeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		super.write(r, ctx, data);
		if (r instanceof ShapeNodeRealizer) {
			ctx.writeStartElement("Shape", ctx.getCurrentNamespace());
			ctx.writeAttribute("type", ((ShapeNodeRealizer) r).getShapeType());
			ctx.writeEndElement();
		}
	}

	@Override
	public void parse(NodeRealizer r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element shape = child(node, "Shape");
		if (shape != null && r instanceof ShapeNodeRealizer) {
			((ShapeNodeRealizer) r).setShapeType((byte) attr(shape, "type", ((ShapeNodeRealizer) r).getShapeType()));
		}
	}
}
