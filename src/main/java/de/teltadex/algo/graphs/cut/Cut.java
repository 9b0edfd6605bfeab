/*
 * Holds the inner side of a graph cut as a node list. The package's cutters build it with empty
 * when there is no cut, or with of, which takes the first size nodes of a sweep order.
 */
package de.teltadex.algo.graphs.cut;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * A cut of a graph, given by the nodes of its inner side.
 */
public class Cut {

	private final NodeList innerNodes;

	public Cut(NodeList innerNodes, double value) {
		this.innerNodes = innerNodes;
	}

	/** @return a cursor over the nodes of the inner side (empty if no cut was found) */
	public NodeCursor getInnerNodes() {
		return innerNodes.nodes();
	}

	static Cut empty() {
		return new Cut(new NodeList(), Double.POSITIVE_INFINITY);
	}

	static Cut of(Node[] nodes, int[] order, int size, double value) {
		NodeList inner = new NodeList();
		// Example: order [2, 0, 1] with size 2 gives nodes[2] and nodes[0].
		for (int i = 0; i < size; i++) {
			inner.add(nodes[order[i]]);
		}
		return new Cut(inner, value);
	}
}
