// Stand-in for the missing graph library: one row of a row list (grid.P), holding its nodes in order, written from
// its callers.
package org.calderio.graphml.grid;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.v;

public interface L {

  /** Removes this row from its list. */
  void a();

  /** Appends the node at the end of this row. */
  void a(p node);

  /** Puts the nodes of this row into the order of the given list (the same nodes). */
  void a(v nodes);

  /** The type the row was created with. */
  byte e();

  /** Removes the node from this row. */
  void b(p node);

  /** The index of this row in its list. */
  int c();

  /** The edges registered with this row. */
  v f();

  /** The descriptor of this row; null if it has none. */
  af b();

  /** Sets the descriptor of this row. */
  void a(af descriptor);

  /** Registers the edge with this row. */
  void a(d edge);

  /** The nodes of this row, in order. */
  r d();
}
