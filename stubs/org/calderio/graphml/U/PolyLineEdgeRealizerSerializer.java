// Stand-in for the missing graph library: GraphML serializer for poly-line edge realizers (bends, line style, arrows, labels), written from its callers.
package org.calderio.graphml.U;

import org.calderio.graphml.P.PolyLineEdgeRealizer;

public class PolyLineEdgeRealizerSerializer extends EdgeRealizerSerializer {

	@Override
	public String getName() {
		return "PolyLineEdge";
	}

	@Override
	public Class getRealizerClass() {
		return PolyLineEdgeRealizer.class;
	}
}
