// Stand-in for the missing graph library: GraphML serializer for shape node realizers (geometry, colours, labels and shape type), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.bO;
import org.calderio.graphml.P.ct;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class D extends NodeRealizerSerializer {

	@Override
	public String getName() {
		return "ShapeNode";
	}

	@Override
	public Class getRealizerClass() {
		return ct.class;
	}

	@Override
	public void write(bO r, p ctx, g data) {
		super.write(r, ctx, data);
		if (r instanceof ct) {
			ctx.b("Shape", ctx.getCurrentNamespace());
			ctx.a("type", ((ct) r).getShapeType());
			ctx.d();
		}
	}

	@Override
	public void parse(bO r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element shape = child(node, "Shape");
		if (shape != null && r instanceof ct) {
			((ct) r).setShapeType((byte) attr(shape, "type", ((ct) r).getShapeType()));
		}
	}
}
