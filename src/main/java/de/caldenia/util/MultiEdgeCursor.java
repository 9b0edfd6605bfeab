package de.caldenia.util;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;

/**
 * edge() casts current(), so every element of every wrapped cursor must be an edge.
 */
public class MultiEdgeCursor extends MultiListCursor implements e {

  public MultiEdgeCursor(e c1, e c2) {
    super(new e[] {c1, c2});
  }

  @Override
  public d edge() {
    return (d) super.current();
  }

  @Override
  public void cyclicNext() {
    // Past the end, it wraps to the first element of the first non-empty cursor.
    if (this.ok()) {
      super.next();
    }
    if (!this.ok()) {
      super.toFirst();
    }
  }

  @Override
  public void cyclicPrev() {
    if (this.ok()) {
      super.prev();
    }
    if (!this.ok()) {
      super.toLast();
    }
  }
}
