package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * Node cursor over the source nodes of the edges of an edge cursor. Only
 * edges that pass the accept function are taken into account.
 */

public class FilterEdgeNodeCursor extends FilterListCursor implements q {

	protected Network net;

	public FilterEdgeNodeCursor(e edgeCursor, int nodeCount) {
		this(edgeCursor, nodeCount, 1);
	}

	public FilterEdgeNodeCursor(e edgeCursor, int nodeCount, int direction) {
		super(edgeCursor, nodeCount, direction);
	}

	public FilterEdgeNodeCursor(Network net, e edgeCursor, int nodeCount) {
		this(net, edgeCursor, nodeCount, 1);
	}

	/**
	 * Uses the protected super constructor so that the initial skip runs after net is set. The
	 * other constructors let FilterListCursor skip first, while net is still null.
	 */
	public FilterEdgeNodeCursor(Network net, e edgeCursor, int nodeCount, int direction) {
		super(true, edgeCursor, nodeCount);
		this.net = net;
		if (ok() && !accept(current())) {
			if (direction >= 0) {
				next();
			} else {
				prev();
			}
		}
	}

	/**
	 * Returns the node, so accept receives a node rather than an edge.
	 */
	@Override
	public Object current() {
		return node();
	}

	@Override
	public p node() {
		return ((d) cursor.current()).c();
	}

	@Override
	public void cyclicNext() {
		// Steps at most cursor.size() times, so if no item is accepted it stops after one full lap
		// instead of looping forever.
		int oldsize = cursor.size();

		do {
			((e) cursor).cyclicNext();
			oldsize--;
		} while (!accept(current()) && oldsize > 0);

	}

	@Override
	public void cyclicPrev() {
		int oldsize = cursor.size();

		do {
			((e) cursor).cyclicPrev();
			oldsize--;
		} while (!accept(current()) && oldsize > 0);

	}

	@Override
	protected boolean accept(Object obj) {
		return true;
	}

}
