// Stand-in for the missing graph library: list of the bends of an edge realizer, written from
// its callers.
package org.calderio.graphml.P;

import java.util.ArrayList;
import java.util.List;

public class v {
  final List<t> list;

  public v() {
    list = new ArrayList<>();
  }

  /** A list holding the bends the cursor runs over. */
  public v(u c) {
    list = new ArrayList<>();
    for (c.toFirst(); c.ok(); c.next()) {
      list.add(c.a());
    }
  }

  public int size() {
    return list.size();
  }

  /** The first bend, or null. */
  public t a() {
    return list.isEmpty() ? null : list.get(0);
  }

  public t last() {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** A cursor over the bends. */
  public u b() {
    return new u(list);
  }

  public t elementAt(int i) {
    return list.get(i);
  }

  public t first() {
    return a();
  }

  // The bends serve as their own list cells.
  public t firstCell() {
    return a();
  }

  public t lastCell() {
    return last();
  }

  public t findCell(t b) {
    return list.contains(b) ? b : null;
  }

  /** Inserts b after cell (at the end when cell is null). */
  public void insertAfter(t b, t cell) {
    int i = cell == null ? list.size() - 1 : list.indexOf(cell);
    list.add(i + 1, b);
  }

  /** Inserts b before cell (at the front when cell is null). */
  public void insertBefore(t b, t cell) {
    int i = cell == null ? 0 : list.indexOf(cell);
    list.add(Math.max(i, 0), b);
  }

  public boolean remove(t b) {
    return list.remove(b);
  }
}
