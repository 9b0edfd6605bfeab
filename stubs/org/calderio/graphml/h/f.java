// Stand-in for the missing graph library: list of edges, written from its callers.
package org.calderio.graphml.h;

import java.util.Collection;
import java.util.Iterator;

public class f extends v {
  public f() {
  }

  /** A list of the edges from the cursor's position on to its end. */
  public f(e cursor) {
    super(cursor);
  }

  public f(Iterator<? extends d> it) {
    super(it);
  }

  public f(d[] edges) {
    super(edges);
  }

  public f(Collection<? extends d> edges) {
    super(edges);
  }

  public f(d edge) {
    addLast(edge);
  }

  /** Cursor over the edges of this list. */
  public e a() {
    return new EdgeListCursor();
  }

  public e edges() {
    return a();
  }

  @Override
  public e cursor() {
    return a();
  }

  /** Appends the edges from the cursor's position on to its end. */
  public boolean addAll(e cursor) {
    boolean changed = false;
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.edge());
      changed = true;
    }
    return changed;
  }

  /** First edge. */
  public d b() {
    return (d) first();
  }

  public d firstEdge() {
    return (d) first();
  }

  /** Last edge. */
  public d c() {
    return (d) last();
  }

  public d lastEdge() {
    return (d) last();
  }

  /** Removes and returns the first edge. */
  public d d() {
    return (d) pop();
  }

  public d popEdge() {
    return (d) pop();
  }

  /** The edges as an array, in list order. */
  public d[] e() {
    return (d[]) toArray(new d[count]);
  }

  public d[] toEdgeArray() {
    return e();
  }

  private class EdgeListCursor extends a implements e {
    public d edge() {
      return (d) current();
    }
  }
}
