// Stand-in for the missing graph library: GraphML serializer for generic edge realizers (bends, line style, arrows,
// labels and the name of the configuration), written from the other edge serializers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.T;
import org.calderio.graphml.e.g;
import org.calderio.graphml.e.p;
import org.calderio.graphml.io.ParserContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenericEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public void write(O r, p ctx, g data) {
		super.write(r, ctx, data);
		ctx.b("Configuration", ctx.getCurrentNamespace());
		ctx.c("name", ((T) r).getConfiguration());
		ctx.d();
	}

	@Override
	public void parse(O r, Node node, ParserContext context) {
		super.parse(r, node, context);
		Element e = child(node, "Configuration");
		if (e != null) {
			((T) r).setConfiguration(attr(e, "name"));
		}
	}

	@Override
	public String getName() {
		return "GenericEdge";
	}

	@Override
	public Class getRealizerClass() {
		return T.class;
	}
}
