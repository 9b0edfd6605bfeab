// Stand-in for the missing graph library: GraphML serializer for spline edge realizers (bends, line style, arrows, labels), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.SplineEdgeRealizer;

public class SplineEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public String getName() {
		return "SplineEdge";
	}

	@Override
	public Class getRealizerClass() {
		return SplineEdgeRealizer.class;
	}
}
