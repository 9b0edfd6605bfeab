// Stand-in for the missing graph library: one row of a row list (grid.P), holding its nodes in order, written from
// its callers.
package org.calderio.graphml.grid;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.v;

public interface L {

  /** Appends the node at the end of this row. */
  void a(p node);

  /** Puts the nodes of this row into the order of the given list (the same nodes). */
  void a(v nodes);

  /** The index of this row in its list. */
  int c();

  /** Registers the edge with this row. */
  void a(d edge);

  /** The nodes of this row, in order. */
  r d();
}
