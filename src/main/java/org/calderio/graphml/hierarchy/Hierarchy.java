/*
 * Declares what a graph hierarchy exposes: loading a Graph, validity and emptiness checks, reset,
 * node membership and removal, and per-node depth, index, rank and level queries.
 */
package org.calderio.graphml.hierarchy;

import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;

interface Hierarchy {
	// API for hierarchy managment
	void setData(Graph g);

	public boolean isValid();

	double getScale();

	public boolean isEmpty();

	public void reset();

	public boolean contains(Node node);

	public boolean removeNode(Node dnode);

	int getDepth(Node node);

	int getIndex(Node node);

	int getRank(Node node);

	int getLevel(Node node);
}
