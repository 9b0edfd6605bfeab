// Stand-in for the missing graph library: list of the bends of an edge realizer, written from
// its callers.
package org.calderio.graphml.P;

import java.util.ArrayList;
import java.util.List;

public class BendList {
  final List<Bend> list;

  public BendList() {
    list = new ArrayList<>();
  }

  /** A list holding the bends the cursor runs over. */
  public BendList(BendCursor c) {
    list = new ArrayList<>();
    for (c.toFirst(); c.ok(); c.next()) {
      list.add(c.current());
    }
  }

  public int size() {
    return list.size();
  }

  /** The first bend, or null. */
  public Bend first() {
    return list.isEmpty() ? null : list.get(0);
  }

  public Bend last() {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** A cursor over the bends. */
  public BendCursor bends() {
    return new BendCursor(list);
  }

  public Bend elementAt(int i) {
    return list.get(i);
  }

  // The bends serve as their own list cells.
  public Bend firstCell() {
    return first();
  }

  public Bend lastCell() {
    return last();
  }

  public Bend findCell(Bend b) {
    return list.contains(b) ? b : null;
  }

  /** Inserts b after cell (at the end when cell is null). */
  public void insertAfter(Bend b, Bend cell) {
    int i = cell == null ? list.size() - 1 : list.indexOf(cell);
    list.add(i + 1, b);
  }

  /** Inserts b before cell (at the front when cell is null). */
  public void insertBefore(Bend b, Bend cell) {
    int i = cell == null ? 0 : list.indexOf(cell);
    list.add(Math.max(i, 0), b);
  }

  public boolean remove(Bend b) {
    return list.remove(b);
  }
}
