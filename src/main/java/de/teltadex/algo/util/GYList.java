package de.teltadex.algo.util;

import org.calderio.graphml.h.ItemList;

public class GYList<T> extends ItemList {
  
  /**
   * Creates a new list from the given cursor.
   */
  public GYList(GYCursor<T> pos) {
    super(pos);
  }
  
  /**
   * Creates a new empty list.
   */
  public GYList() {
    super();
  }
  
  /**
   * Returns an element cursor for this list.
   * 
   * @return an element cursor for this list
   */
  public GYCursor<T> elements () {
      // Each call creates a fresh cursor.
      return new GYListCursorImpl<T>();
  }

  /**
   * Removes the element at the front of this list (i.e.,
   * <em>pos(head(l))</em>), and returns the content of the
   * list item containing this element.
   *
   * @return the content of the removed list element
   */
  @SuppressWarnings("unchecked")
  public T popElement () {
      // The cast is unchecked. An element of another type surfaces as a ClassCastException only
      // where the caller uses the result.
      return (T)pop();
  }

  
  //////////////////////////////////////////////////////////////////////
  // private inner classes.
  //////////////////////////////////////////////////////////////////////

  private class GYListCursorImpl<X> extends ItemList.ListCursor implements GYCursor<X> {

      @Override
      @SuppressWarnings("unchecked")
      public X active () {
          // Unchecked cast, as in popElement.
          return (X)current();
      }
  }

  
}
