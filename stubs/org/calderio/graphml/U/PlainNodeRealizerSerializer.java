// Stand-in for the missing graph library: GraphML serializer for node realizers of any kind (geometry, colours and labels only), written from its callers.
package org.calderio.graphml.U;
import org.calderio.graphml.P.NodeRealizer;

public class PlainNodeRealizerSerializer extends NodeRealizerSerializer {

	@Override
	public String getName() {
		return "GenericNode";
	}

	@Override
	public Class getRealizerClass() {
		return NodeRealizer.class;
	}
}
