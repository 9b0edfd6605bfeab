// Stand-in for the missing graph library: GraphML serializer for arc edge realizers (bends, line style, arrows, labels, arc
// type, height and ratio), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.O;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class d extends EdgeRealizerSerializer {

	@Override
	public void write(O r, p ctx, g data) {
		super.write(r, ctx, data);
		if (r instanceof org.calderio.graphml.P.g) {
			org.calderio.graphml.P.g arc = (org.calderio.graphml.P.g) r;
			ctx.b("Arc", ctx.getCurrentNamespace());
			ctx.a("type", arc.getArcType());
			ctx.a("height", arc.getHeight());
			ctx.a("ratio", arc.getRatio());
			ctx.d();
		}
	}

	@Override
	public void parse(O r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "Arc");
		if (e != null && r instanceof org.calderio.graphml.P.g) {
			org.calderio.graphml.P.g arc = (org.calderio.graphml.P.g) r;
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
		return org.calderio.graphml.P.g.class;
	}
}
