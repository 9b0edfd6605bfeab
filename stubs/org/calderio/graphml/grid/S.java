// Stand-in for the missing graph library: row layout data of a node (its row and its place in the row), written
// from its callers.
package org.calderio.graphml.grid;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.o;
import org.calderio.graphml.h.p;
import org.calderio.graphml.label.ac;

public interface S {

  /** The index of the row the node is in. */
  int j();

  /** The position of the node in its row, from 0. */
  int k();

  /** The object the data is kept for; may be null. */
  Object a();

  /** The node the data belongs to. */
  p l();

  /** The node info. */
  ap h();

  /** The graph data the node data refers to. */
  T i();

  /** The edge the node stands for. */
  d g();

  /** The node the node stands for. */
  p f();

  /** The orientation of the node. */
  y.a c();

  /** The cached value of the given corner (0..3); null if not made yet. */
  org.calderio.graphml.i.c a(int cornerId);

  /** The value of the given corner (0..3), made from the node layout. */
  org.calderio.graphml.i.c a(int cornerId, ac nodeLayout);

  /** The first cell of the nodes grouped with this node; null if none. */
  o d();

  /** The number of nodes grouped with this node. */
  int e();

  /** The type of the node. */
  byte b();
}
