/*
 * Walks an edge cursor but yields each edge's source node, skipping edges whose source fails
 * accept; here accept passes everything.
 */
package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Node cursor over the source nodes of the edges of an edge cursor. Only
 * edges that pass the accept function are taken into account.
 */

public class FilterEdgeNodeCursor extends FilterListCursor implements NodeCursor {

	/**
	 * Only the constructors that take a Network set this; the other two leave it null.
	 */
	protected Network net;

	public FilterEdgeNodeCursor(EdgeCursor edgeCursor, int nodeCount) {
		this(edgeCursor, nodeCount, 1);
	}

	public FilterEdgeNodeCursor(EdgeCursor edgeCursor, int nodeCount, int direction) {
		super(edgeCursor, nodeCount, direction);
	}

	public FilterEdgeNodeCursor(Network net, EdgeCursor edgeCursor, int nodeCount) {
		this(net, edgeCursor, nodeCount, 1);
	}

	public FilterEdgeNodeCursor(Network net, EdgeCursor edgeCursor, int nodeCount, int direction) {
		super(true, edgeCursor, nodeCount);
		this.net = net;
		// A rejected first element is skipped forward when direction is non-negative and backward
		// otherwise.
		if (ok() && !accept(current())) {
			if (direction >= 0) {
				next();
			} else {
				prev();
			}
		}
	}

	@Override
	public Object current() {
		return node();
	}

	@Override
	public Node node() {
		return ((Edge) cursor.current()).source();
	}

	@Override
	public void cyclicNext() {
		// Steps at most size() times, so if no element is accepted the loop stops after one full
		// cycle instead of running forever.
		int oldsize = cursor.size();

		do {
			((EdgeCursor) cursor).cyclicNext();
			oldsize--;
		} while (!accept(current()) && oldsize > 0);

	}

	@Override
	public void cyclicPrev() {
		int oldsize = cursor.size();

		do {
			((EdgeCursor) cursor).cyclicPrev();
			oldsize--;
		} while (!accept(current()) && oldsize > 0);

	}

	@Override
	protected boolean accept(Object obj) {
		return true;
	}

}
