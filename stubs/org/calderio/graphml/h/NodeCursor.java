// Stand-in for the missing graph library: cursor over nodes, written from its callers.
package org.calderio.graphml.h;

public interface NodeCursor extends ItemCursor {
  Node node();

  /** Moves to the next node, from the last one back to the first. */
  void cyclicNext();

  /** Moves to the previous node, from the first one back to the last. */
  void cyclicPrev();
}
