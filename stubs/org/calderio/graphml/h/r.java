// Stand-in for the missing graph library: list of nodes, written from its callers.
package org.calderio.graphml.h;

import java.util.Collection;
import java.util.Iterator;

public class r extends v {
  public r() {
  }

  /** A list of the nodes from the cursor's position on to its end. */
  public r(q cursor) {
    super(cursor);
  }

  public r(Iterator<? extends p> it) {
    super(it);
  }

  public r(p[] nodes) {
    super(nodes);
  }

  public r(Collection<? extends p> nodes) {
    super(nodes);
  }

  /** Cursor over the nodes of this list. */
  public q a() {
    return new NodeListCursor();
  }

  public q nodes() {
    return a();
  }

  @Override
  public q cursor() {
    return a();
  }

  /** Appends the nodes from the cursor's position on to its end. */
  public boolean addAll(q cursor) {
    boolean changed = false;
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.node());
      changed = true;
    }
    return changed;
  }

  /** First node. */
  public p b() {
    return (p) first();
  }

  public p firstNode() {
    return (p) first();
  }

  /** Last node. */
  public p c() {
    return (p) last();
  }

  public p lastNode() {
    return (p) last();
  }

  /** Removes and returns the first node. */
  public p d() {
    return (p) pop();
  }

  /** The nodes as an array, in list order. */
  public p[] e() {
    return (p[]) toArray(new p[count]);
  }

  private class NodeListCursor extends a implements q {
    public p node() {
      return (p) current();
    }
  }
}
