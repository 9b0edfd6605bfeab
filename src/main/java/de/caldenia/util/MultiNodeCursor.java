/*
 * Narrows the chained cursor to nodes: node() casts the current item to Node, and the cyclic moves
 * wrap to the first or last node when a step runs off either end.
 */
package de.caldenia.util;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class MultiNodeCursor extends MultiListCursor implements NodeCursor {

  public MultiNodeCursor(NodeCursor c1, NodeCursor c2) {
    super(new NodeCursor[] {c1,c2});
  }
  
  public MultiNodeCursor(NodeCursor[] cursors) {
    super(cursors);
  }
  
  @Override
  public Node node() {
    return (Node)super.current();
  }
  
  @Override
  public void cyclicNext() {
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
