package de.caldenia.util;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

/**
 * node() casts current(), so every element of every wrapped cursor must be a Node.
 */
public class MultiNodeCursor extends MultiListCursor implements q {

  public MultiNodeCursor(q c1, q c2) {
    super(new q[] {c1,c2});
  }
  
  public MultiNodeCursor(q[] cursors) {
    super(cursors);
  }
  
  @Override
  public p node() {
    return (p)super.current();
  }
  
  @Override
  public void cyclicNext() {
    // Past the end, it wraps to the first element of the first non-empty cursor.
    if(this.ok()) {
      super.next();
    }
    if(!this.ok()) {
      super.toFirst();
    }
  }

  @Override
  public void cyclicPrev() {
    if(this.ok()) {
      super.prev();
    }
    if(!this.ok()) {
      super.toLast();
    }
  }
}
