// Stand-in for the missing graph library: GraphML serializer for quad-curve edge realizers (bends, line style, arrows, labels), written from its callers.
package org.calderio.graphml.U;

public class QuadCurveEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public String getName() {
		return "QuadCurveEdge";
	}

	@Override
	public Class getRealizerClass() {
		return org.calderio.graphml.routing.QuadCurveEdgeRealizer.class;
	}
}
