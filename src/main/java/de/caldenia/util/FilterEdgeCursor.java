/*
 * Wraps an edge cursor with a filter and adds the Network that accept may consult. The constructor
 * moves off a rejected first element. The cyclic moves keep stepping the wrapped cursor until an
 * accepted edge appears, but stop after one lap.
 */
package de.caldenia.util;

import de.caldenia.base.Network;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

/**
 * Edge cursor over the edges of another edge cursor that pass the accept function. size() is the
 * count the caller gives, i.e. the number of accepted edges.
 */
public class FilterEdgeCursor extends FilterListCursor implements EdgeCursor {

	protected Network net;

	public FilterEdgeCursor(Network net, EdgeCursor cursor, int size) {
		// Direction 1 means a rejected first element is skipped forwards.
		this(net, cursor, size, 1);
	}

	/**
	 * Sets net before the first element is tested, so accept may use it.
	 */
	public FilterEdgeCursor(Network net, EdgeCursor cursor, int size, int direction) {
		super(true, cursor, size);
		this.net = net;
		// Moves with next() when direction is zero or positive, otherwise with prev().
		if (ok() && !accept(current())) {
			if (direction >= 0) {
				next();
			} else {
				prev();
			}
		}
	}

	@Override
	public Edge edge() {
		return (Edge) current();
	}

	@Override
	public void cyclicNext() {
		// At most one full lap, so a cursor without accepted edges does not loop forever.
		int size = cursor.size();
		do {
			((EdgeCursor) cursor).cyclicNext();
			// Example: with 5 wrapped edges the loop takes at most 5 steps. If none is accepted,
			// the cursor ends on a rejected edge.
			--size;
		} while (!accept(current()) && size > 0);
	}

	@Override
	public void cyclicPrev() {
		// Mirrors cyclicNext, stepping backwards at most cursor.size() times.
		int size = cursor.size();
		do {
			((EdgeCursor) cursor).cyclicPrev();
			--size;
		} while (!accept(current()) && size > 0);
	}

}
