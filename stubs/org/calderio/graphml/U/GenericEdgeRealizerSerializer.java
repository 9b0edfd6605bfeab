// Stand-in for the missing graph library: GraphML serializer for generic edge realizers (bends, line style, arrows,
// labels and the name of the configuration), written from the other edge serializers.
package org.calderio.graphml.U;

import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.GenericEdgeRealizer;

public class GenericEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public void write(EdgeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		super.write(r, ctx, data);
		ctx.writeStartElement("Configuration", ctx.getCurrentNamespace());
		ctx.writeAttribute("name", ((GenericEdgeRealizer) r).getConfiguration());
		ctx.writeEndElement();
	}

	@Override
	public void parse(EdgeRealizer r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "Configuration");
		if (e != null) {
			((GenericEdgeRealizer) r).setConfiguration(attr(e, "name"));
		}
	}

	@Override
	public String getName() {
		return "GenericEdge";
	}

	@Override
	public Class getRealizerClass() {
		return GenericEdgeRealizer.class;
	}
}
