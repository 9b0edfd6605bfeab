// Stand-in for the missing graph library: GraphML serializer for group node realizers (those of shape nodes plus the
// open/closed state), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.bO;
import org.calderio.graphml.Q.k;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class r extends D {

	@Override
	public void write(bO r, p ctx, g data) {
		super.write(r, ctx, data);
		if (r instanceof k) {
			k group = (k) r;
			ctx.b("State", ctx.getCurrentNamespace());
			ctx.a("closed", group.isGroupClosed());
			ctx.a("closedWidth", group.getClosedWidth());
			ctx.a("closedHeight", group.getClosedHeight());
			ctx.a("autoResize", group.isAutoResize());
			ctx.d();
		}
	}

	@Override
	public void parse(bO r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "State");
		if (e != null && r instanceof k) {
			k group = (k) r;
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
		return org.calderio.graphml.Q.k.class;
	}
}
