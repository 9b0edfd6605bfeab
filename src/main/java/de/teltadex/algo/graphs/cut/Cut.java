package de.teltadex.algo.graphs.cut;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

/**
 * A cut of a graph, given by the nodes of its inner side.
 */
public class Cut {

	private final r innerNodes;

	public Cut(r innerNodes, double value) {
		this.innerNodes = innerNodes;
	}

	/** @return a cursor over the nodes of the inner side (empty if no cut was found) */
	public q getInnerNodes() {
		return innerNodes.a();
	}

	static Cut empty() {
		return new Cut(new r(), Double.POSITIVE_INFINITY);
	}

	static Cut of(p[] nodes, int[] order, int size, double value) {
		r inner = new r();
		for (int i = 0; i < size; i++) {
			inner.add(nodes[order[i]]);
		}
		return new Cut(inner, value);
	}
}
