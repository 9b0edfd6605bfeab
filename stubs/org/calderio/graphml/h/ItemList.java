// Stand-in for the missing graph library: doubly linked list whose elements sit in cells (h.ListCell)
// that callers can hold on to, insert after, remove and move; written from its callers.
package org.calderio.graphml.h;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ItemList extends AbstractSequentialList {
  ListCell head, tail;
  int count;

  public ItemList() {
  }

  public ItemList(Object[] elements) {
    for (Object x : elements) {
      addLastCell(new ListCell(x));
    }
  }

  /** A list of the elements from the cursor's position on to its end. */
  public ItemList(ItemCursor cursor) {
    for (; cursor.ok(); cursor.next()) {
      addLastCell(new ListCell(cursor.current()));
    }
  }

  public ItemList(Iterator<?> it) {
    while (it.hasNext()) {
      addLastCell(new ListCell(it.next()));
    }
  }

  public ItemList(Collection<?> c) {
    for (Object x : c) {
      addLastCell(new ListCell(x));
    }
  }

  // ----- size

  @Override
  public int size() {
    return count;
  }

  @Override
  public boolean isEmpty() {
    return count == 0;
  }

  @Override
  public void clear() {
    for (ListCell c = head; c != null; c = c.succ) {
      c.list = null;
    }
    head = tail = null;
    count = 0;
    modCount++;
  }

  // ----- adding

  @Override
  public boolean add(Object x) {
    addLast(x);
    return true;
  }

  public ListCell addLast(Object x) {
    ListCell c = new ListCell(x);
    addLastCell(c);
    return c;
  }

  public ListCell addFirst(Object x) {
    ListCell c = new ListCell(x);
    addFirstCell(c);
    return c;
  }

  /** Puts the element in front (stack order, see {@link #pop()}). */
  public ListCell push(Object x) {
    return addFirst(x);
  }

  public void addLastCell(ListCell c) {
    insertCellAfter(c, tail);
  }

  public void addFirstCell(ListCell c) {
    insertCellBefore(c, head);
  }

  public ListCell insertAfter(Object x, ListCell ref) {
    ListCell c = new ListCell(x);
    insertCellAfter(c, ref);
    return c;
  }

  public ListCell insertBefore(Object x, ListCell ref) {
    ListCell c = new ListCell(x);
    insertCellBefore(c, ref);
    return c;
  }

  /** Inserts the cell after ref; a null ref puts it first. */
  public void insertCellAfter(ListCell c, ListCell ref) {
    if (ref == null) {
      c.pred = null;
      c.succ = head;
      if (head != null) {
        head.pred = c;
      } else {
        tail = c;
      }
      head = c;
    } else {
      c.pred = ref;
      c.succ = ref.succ;
      if (ref.succ != null) {
        ref.succ.pred = c;
      } else {
        tail = c;
      }
      ref.succ = c;
    }
    c.list = this;
    count++;
    modCount++;
  }

  /** Inserts the cell before ref; a null ref puts it last. */
  public void insertCellBefore(ListCell c, ListCell ref) {
    if (ref == null) {
      insertCellAfter(c, tail);
    } else {
      insertCellAfter(c, ref.pred);
    }
  }

  /** Appends all elements of the other list and empties it. */
  public void splice(ItemList other) {
    if (other == this) {
      return;
    }
    for (ListCell c = other.head; c != null;) {
      ListCell next = c.succ;
      addLastCell(c);
      c = next;
    }
    other.head = other.tail = null;
    other.count = 0;
    other.modCount++;
  }

  // ----- removing

  /** Takes the cell out of this list and returns its element. */
  public Object removeCell(ListCell c) {
    if (c.pred == null) {
      head = c.succ;
    } else {
      c.pred.succ = c.succ;
    }
    if (c.succ == null) {
      tail = c.pred;
    } else {
      c.succ.pred = c.pred;
    }
    c.list = null;
    count--;
    modCount++;
    return c.info;
  }

  /** Removes and returns the first element. */
  public Object pop() {
    if (head == null) {
      throw new NoSuchElementException();
    }
    return removeCell(head);
  }

  /** Removes and returns the last element. */
  public Object popLast() {
    if (tail == null) {
      throw new NoSuchElementException();
    }
    return removeCell(tail);
  }

  /** Removes the element at the position of the cursor (a cursor of this list). */
  public Object removeAt(ItemCursor cursor) {
    if (!(cursor instanceof ListCursor) || ((ListCursor) cursor).cell == null) {
      throw new IllegalArgumentException("cursor not on an element of this list");
    }
    return removeCell(((ListCursor) cursor).cell);
  }

  // ----- access

  public Object first() {
    if (head == null) {
      throw new NoSuchElementException();
    }
    return head.info;
  }

  public Object last() {
    if (tail == null) {
      throw new NoSuchElementException();
    }
    return tail.info;
  }

  public ListCell firstCell() {
    return head;
  }

  public ListCell lastCell() {
    return tail;
  }

  /** The cell after c, or the first cell after the last one. */
  public ListCell cyclicSucc(ListCell c) {
    return c.succ != null ? c.succ : head;
  }

  /** The cell before c, or the last cell before the first one. */
  public ListCell cyclicPred(ListCell c) {
    return c.pred != null ? c.pred : tail;
  }

  /** The first cell whose element equals x, or null. */
  public ListCell findCell(Object x) {
    for (ListCell c = head; c != null; c = c.succ) {
      if (x == null ? c.info == null : x.equals(c.info)) {
        return c;
      }
    }
    return null;
  }

  public ListCell getCell(int index) {
    if (index < 0 || index >= count) {
      throw new IndexOutOfBoundsException("index " + index + ", size " + count);
    }
    ListCell c = head;
    for (int i = 0; i < index; i++) {
      c = c.succ;
    }
    return c;
  }

  public Object elementAt(int index) {
    return getCell(index).info;
  }

  /** Cursor over the elements of this list. */
  public ItemCursor cursor() {
    return new ListCursor();
  }

  // ----- order

  /** Reverses the order of the elements. */
  public void reverse() {
    ListCell c = head;
    while (c != null) {
      ListCell next = c.succ;
      c.succ = c.pred;
      c.pred = next;
      c = next;
    }
    ListCell h = head;
    head = tail;
    tail = h;
    modCount++;
  }

  /** Sorts the cells by their elements; cells stay with their elements. */
  @Override
  public void sort(Comparator comparator) {
    ListCell[] cells = new ListCell[count];
    int i = 0;
    for (ListCell c = head; c != null; c = c.succ) {
      cells[i++] = c;
    }
    final Comparator cmp = comparator;
    java.util.Arrays.sort(cells, new Comparator<ListCell>() {
      public int compare(ListCell c1, ListCell c2) {
        return cmp == null ? ((Comparable) c1.info).compareTo(c2.info) : cmp.compare(c1.info, c2.info);
      }
    });
    head = tail = null;
    count = 0;
    for (ListCell c : cells) {
      insertCellAfter(c, tail);
    }
  }

  // ----- java.util.List

  /** Lists are equal only to themselves (they are used as keys while their content changes). */
  @Override
  public boolean equals(Object other) {
    return this == other;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  @Override
  public ListIterator listIterator(int index) {
    if (index < 0 || index > count) {
      throw new IndexOutOfBoundsException("index " + index + ", size " + count);
    }
    return new CellIterator(index);
  }

  private class CellIterator implements ListIterator {
    private ListCell nextCell;
    private ListCell lastReturned;
    private int nextIndex;
    private int expectedModCount = modCount;

    CellIterator(int index) {
      nextCell = index == count ? null : getCell(index);
      nextIndex = index;
    }

    public boolean hasNext() {
      return nextIndex < count;
    }

    public Object next() {
      check();
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      lastReturned = nextCell;
      nextCell = nextCell.succ;
      nextIndex++;
      return lastReturned.info;
    }

    public boolean hasPrevious() {
      return nextIndex > 0;
    }

    public Object previous() {
      check();
      if (!hasPrevious()) {
        throw new NoSuchElementException();
      }
      nextCell = nextCell == null ? tail : nextCell.pred;
      lastReturned = nextCell;
      nextIndex--;
      return lastReturned.info;
    }

    public int nextIndex() {
      return nextIndex;
    }

    public int previousIndex() {
      return nextIndex - 1;
    }

    public void remove() {
      check();
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      if (lastReturned == nextCell) {
        nextCell = nextCell.succ;
      } else {
        nextIndex--;
      }
      removeCell(lastReturned);
      lastReturned = null;
      expectedModCount = modCount;
    }

    public void set(Object x) {
      if (lastReturned == null) {
        throw new IllegalStateException();
      }
      lastReturned.info = x;
    }

    public void add(Object x) {
      check();
      insertCellBefore(new ListCell(x), nextCell);
      nextIndex++;
      lastReturned = null;
      expectedModCount = modCount;
    }

    private void check() {
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }
    }
  }

  /** Cursor over the cells of this list; it stays usable while cells are added or removed. */
  public class ListCursor implements ItemCursor {
    ListCell cell = head;

    public boolean ok() {
      return cell != null;
    }

    public void next() {
      if (cell != null) {
        cell = cell.succ;
      }
    }

    public void prev() {
      if (cell != null) {
        cell = cell.pred;
      }
    }

    public void toFirst() {
      cell = head;
    }

    public void toLast() {
      cell = tail;
    }

    /** Moves to the next element, from the last one back to the first. */
    public void cyclicNext() {
      cell = (cell == null || cell.succ == null) ? head : cell.succ;
    }

    /** Moves to the previous element, from the first one back to the last. */
    public void cyclicPrev() {
      cell = (cell == null || cell.pred == null) ? tail : cell.pred;
    }

    public Object current() {
      return cell == null ? null : cell.info;
    }

    public int size() {
      return count;
    }
  }
}
