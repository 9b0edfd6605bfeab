/*
 * Joins two edge cursors through MultiListCursor. It adds edge() and cyclic moves that wrap around
 * at either end.
 */
package de.caldenia.util;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;

/**
 * edge() casts current(), so every element of every wrapped cursor must be an edge.
 */
public class MultiEdgeCursor extends MultiListCursor implements EdgeCursor {

  public MultiEdgeCursor(EdgeCursor c1, EdgeCursor c2) {
    // The order is fixed: c1's elements come before c2's.
    super(new EdgeCursor[] {c1, c2});
  }

  @Override
  public Edge edge() {
    return (Edge) super.current();
  }

  @Override
  public void cyclicNext() {
    // Past the end, it wraps to the first element of the first non-empty cursor.
    if (this.ok()) {
      super.next();
    }
    // Also reached when the cursor was not ok() before. If both cursors are empty, toFirst leaves
    // it not ok().
    if (!this.ok()) {
      super.toFirst();
    }
  }

  @Override
  public void cyclicPrev() {
    if (this.ok()) {
      super.prev();
    }
    // Mirrors cyclicNext: stepping before the first element wraps to the last element.
    if (!this.ok()) {
      super.toLast();
    }
  }
}
