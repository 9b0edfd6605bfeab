// Stand-in for the missing graph library: GraphML serializer for bezier edge realizers (bends, line style, arrows, labels), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.BezierEdgeRealizer;

public class BezierEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public String getName() {
		return "BezierEdge";
	}

	@Override
	public Class getRealizerClass() {
		return BezierEdgeRealizer.class;
	}
}
