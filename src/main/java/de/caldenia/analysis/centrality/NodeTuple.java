package de.caldenia.analysis.centrality;

import org.calderio.graphml.h.p;

/**
 * Unordered pair. equals ignores order and hashCode is a sum, so (a, b) and (b, a) compare and
 * hash alike.
 */
public class NodeTuple {
	private p node1;
	private p node2;

	NodeTuple() {}

	NodeTuple(p node1, p node2) {
		this.node1 = node1;
		this.node2 = node2;
	}

	public NodeTuple(NodeTuple nodeTuple) {
		this(nodeTuple.getFirst(), nodeTuple.getSecond());
	}

	public p getFirst() {
		return node1;
	}

	public p getSecond() {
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
