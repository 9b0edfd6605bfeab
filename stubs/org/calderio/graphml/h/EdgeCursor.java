// Stand-in for the missing graph library: cursor over edges, written from its callers.
package org.calderio.graphml.h;

public interface EdgeCursor extends ItemCursor {
  Edge edge();

  /** Moves to the next edge, from the last one back to the first. */
  void cyclicNext();

  /** Moves to the previous edge, from the first one back to the last. */
  void cyclicPrev();
}
