// Stand-in for the missing graph library: factory that creates the graph elements a GraphML parser
// reads, written from its callers.
package org.calderio.graphml.b;

import org.calderio.graphml.io.b;

public interface a {

	Object createGraphML(b context);

	/** edgeDefault: 0 directed, 1 undirected. */
	Object createGraph(b context, String id, int edgeDefault);

	Object createNode(b context, String id);

	Object createPort(b context, Object node, String id);

	Object createEdge(b context, String id, Object source, Object target, Object sourcePort, Object targetPort,
			boolean directed);

	Object createHyperEdge(b context, String id);

	/** type: 0 undirected, 1 in, 2 out. */
	Object createEndPoint(b context, String id, Object node, Object port, int type);
}
