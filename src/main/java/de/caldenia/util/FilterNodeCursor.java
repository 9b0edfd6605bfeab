/*
 * Restricts a node cursor to nodes that pass the inherited accept test. The constructors step off
 * a rejected first node, forward or backward. The cyclic moves wrap around until an accepted node
 * is reached or every position has been tried.
 */
package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class FilterNodeCursor extends FilterListCursor implements NodeCursor {

	/**
	 * Left null by the constructors that take no Network.
	 */
	protected Network net;

	public FilterNodeCursor(Network net, NodeCursor cursor, int direction) {
		this(net, cursor, direction, 1);
	}

	public FilterNodeCursor(Network net, NodeCursor cursor, int direction, int start) {
		super(true, cursor, direction);
		this.net = net;

		if (ok()) {
			Object node = current();
			if (!accept(node)) {
				// Start only picks the direction: zero or more steps forward, below zero backward.
				if (start >= 0) {
					next();
				} else {
					prev();
				}
			}
		}
	}

	public FilterNodeCursor(NodeCursor cursor, int direction) {
		this(cursor, direction, 1);
	}

	public FilterNodeCursor(NodeCursor cursor, int direction, int start) {
		super(true, cursor, direction);
		if (ok()) {
			Object node = current();
			if (!accept(node)) {
				if (start >= 0) {
					next();
				} else {
					prev();
				}
			}
		}
	}

	@Override
	public Node node() {
		return (Node) current();
	}

	@Override
	public void cyclicNext() {
		int size = cursor.size();
		// Takes at most cursor.size() steps, so with three nodes and none accepted it stops after
		// three, on a rejected node.
		do {
			((NodeCursor) cursor).cyclicNext();
			--size;
		} while (!accept(current()) && size > 0);
	}

	@Override
	public void cyclicPrev() {
		int size = cursor.size();
		do {
			((NodeCursor) cursor).cyclicPrev();
			--size;
		} while (!accept(current()) && size > 0);
	}

}
