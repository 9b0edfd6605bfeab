package org.calderio.graphml.io;

/**
 * Each method returns an untyped object that later calls take back as arguments, e.g. a node
 * passed to createPort.
 */
public interface GraphFactory extends org.calderio.graphml.b.a {

	Object createGraphML(b context);

	Object createGraph(b context, String graphID, int graphType);

	Object createNode(b context, String id);

	Object createPort(b context, Object node, String id);

	Object createEdge(b context, String edgeId, Object edgeGroup, Object directed, Object sourcePort, Object targetPort, boolean parse);

	Object createHyperEdge(b context, String id);

	Object createEndPoint(b context, String type, Object endpoint, Object point, int style);
	
	
}
