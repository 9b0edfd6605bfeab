// Stand-in for the missing graph library: general cursor over the elements of a list or of a
// graph, written from its callers.
package org.calderio.graphml.h;

public interface ItemCursor {
  boolean ok();

  void next();

  void prev();

  void toFirst();

  void toLast();

  Object current();

  int size();
}
