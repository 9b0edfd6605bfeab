/*
 * Creates graph-model objects while GraphML is parsed; each method takes the shared ParserContext
 * and returns a plain Object, so implementations choose the concrete types, and ports and edges
 * receive previously created objects as arguments.
 */
package org.calderio.graphml.io;

public interface GraphFactory {

	Object createGraphML(ParserContext context);

	Object createGraph(ParserContext context, String graphID, int graphType);

	Object createNode(ParserContext context, String id);

	Object createPort(ParserContext context, Object node, String id);

	Object createEdge(ParserContext context, String edgeId, Object edgeGroup, Object directed, Object sourcePort, Object targetPort, boolean parse);

	Object createHyperEdge(ParserContext context, String id);

	Object createEndPoint(ParserContext context, String type, Object endpoint, Object point, int style);
	
	
}
