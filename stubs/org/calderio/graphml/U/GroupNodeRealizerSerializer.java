// Stand-in for the missing graph library: GraphML serializer for group node realizers (those of shape nodes plus the
// open/closed state), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.Q.GroupNodeRealizer;
import org.calderio.graphml.e.GraphMLWriteContext;
import org.calderio.graphml.e.XmlWriter;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.calderio.graphml.P.NodeRealizer;

public class GroupNodeRealizerSerializer extends ShapeNodeRealizerSerializer {

	@Override
	public void write(NodeRealizer r, XmlWriter ctx, GraphMLWriteContext data) {
		super.write(r, ctx, data);
		if (r instanceof GroupNodeRealizer) {
			GroupNodeRealizer group = (GroupNodeRealizer) r;
			ctx.writeStartElement("State", ctx.getCurrentNamespace());
			ctx.writeAttribute("closed", group.isGroupClosed());
			ctx.writeAttribute("closedWidth", group.getClosedWidth());
			ctx.writeAttribute("closedHeight", group.getClosedHeight());
			ctx.writeAttribute("autoResize", group.isAutoResize());
			ctx.writeEndElement();
		}
	}

	@Override
	public void parse(NodeRealizer r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "State");
		if (e != null && r instanceof GroupNodeRealizer) {
			GroupNodeRealizer group = (GroupNodeRealizer) r;
			group.setClosedWidth(attr(e, "closedWidth", group.getClosedWidth()));
			group.setClosedHeight(attr(e, "closedHeight", group.getClosedHeight()));
			group.setAutoResize(Boolean.parseBoolean(attr(e, "autoResize")));
			group.setGroupClosed(Boolean.parseBoolean(attr(e, "closed")));
		}
	}

	@Override
	public String getName() {
		return "GroupNode";
	}

	@Override
	public Class getRealizerClass() {
		return GroupNodeRealizer.class;
	}
}
