package de.teltadex.algo.util;

import org.calderio.graphml.h.ItemCursor;

/**
 * A cursor that also returns its current element, typed as T.
 */
public interface GYCursor<T> extends ItemCursor {
  /**
   * Returns the element at the position of this cursor.
   *
   * @return the element at the position of this cursor
   */
  public T active();
}
