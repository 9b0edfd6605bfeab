// Stand-in for the missing graph library: cell of a doubly linked list (h.ItemList), written from its
// callers. A cell keeps its element and its place in the list.
package org.calderio.graphml.h;

public class ListCell {
  Object info;
  ListCell succ, pred;
  ItemList list;

  protected ListCell(Object info) {
    this.info = info;
  }

  /** The following cell, or null at the end. */
  public ListCell succ() {
    return succ;
  }

  public ListCell successor() {
    return succ;
  }

  public ListCell next() {
    return succ;
  }

  /** The preceding cell, or null at the start. */
  public ListCell prev() {
    return pred;
  }

  /** The element of this cell. */
  public Object getInfo() {
    return info;
  }

  public Object info() {
    return info;
  }

  public Object getValue() {
    return info;
  }

  /** Puts another element into this cell. */
  public void setInfo(Object info) {
    this.info = info;
  }

  public void setValue(Object info) {
    this.info = info;
  }

  @Override
  public String toString() {
    return String.valueOf(info);
  }
}
