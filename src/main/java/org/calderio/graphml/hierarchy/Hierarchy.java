package org.calderio.graphml.hierarchy;

import org.calderio.graphml.model.Graph;
import org.calderio.graphml.graph.Node2;

/**
 * Package-private, so only types in this package can implement or reference this hierarchy API.
 */
interface Hierarchy {
	// API for hierarchy managment
	void setData(Graph g);

	public boolean isValid();

	double getScale();

	public boolean isEmpty();

	public void reset();

	public boolean contains(Node2 node);

	public boolean removeNode(Node2 dnode);

	int getDepth(Node2 node);

	int getIndex(Node2 node);

	int getRank(Node2 node);

	int getLevel(Node2 node);
}
