// Stand-in for the missing graph library: read access to a graph for the GraphML writer (nodes,
// edges, directedness, nested graphs), written from its callers.
package org.calderio.graphml.e;

import java.util.Iterator;

public interface GraphElementAccess {

	Object getGraphObject();

	int getNodeCount();

	Iterator getNodeObjects();

	int getEdgeCount();

	Iterator getEdgeObjects();

	int getHyperEdgeCount();

	Iterator getHyperEdgeObjects();

	Iterator getEndpointObjects(Object hyperEdge);

	Iterator getPortObjects(Object node);

	/** The nested graph of a (group) node, or null. */
	GraphElementAccess getNodeSubgraph(Object node);

	Object getSourceNode(Object edge);

	Object getTargetNode(Object edge);

	Object getSourcePort(Object edge);

	Object getTargetPort(Object edge);

	boolean isDefaultDirected();

	boolean isDirected(Object edge);
}
