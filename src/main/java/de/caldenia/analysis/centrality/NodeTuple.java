/*
 * Holds an unordered pair of nodes: equals matches the pair in either order and hashCode adds both
 * node hashes, so (a, b) and (b, a) compare equal and produce the same hash.
 */
package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.Node;

public class NodeTuple {
	private Node node1;
	private Node node2;

	NodeTuple() {}

	NodeTuple(Node node1, Node node2) {
		this.node1 = node1;
		this.node2 = node2;
	}

	public NodeTuple(NodeTuple nodeTuple) {
		this(nodeTuple.getFirst(), nodeTuple.getSecond());
	}

	public Node getFirst() {
		return node1;
	}

	public Node getSecond() {
		return node2;
	}
	
	@Override
	public boolean equals(Object o)
	{
		NodeTuple tuple = (NodeTuple)o;
		return (node1.equals(tuple.getFirst()) && node2.equals(tuple.getSecond()))
		|| (node1.equals(tuple.getSecond()) && node2.equals(tuple.getFirst()));
	}
	
	@Override
	public int hashCode()
	{
		return node1.hashCode() + node2.hashCode();
	}

}
