// Stand-in for the missing graph library: list of nodes, written from its callers.
package org.calderio.graphml.h;

import java.util.Collection;
import java.util.Iterator;

public class NodeList extends ItemList {
  public NodeList() {
  }

  /** A list of the nodes from the cursor's position on to its end. */
  public NodeList(NodeCursor cursor) {
    super(cursor);
  }

  public NodeList(Iterator<? extends Node> it) {
    super(it);
  }

  public NodeList(Node[] nodes) {
    super(nodes);
  }

  public NodeList(Collection<? extends Node> nodes) {
    super(nodes);
  }

  /** Cursor over the nodes of this list. */
  public NodeCursor nodes() {
    return new NodeListCursor();
  }

  @Override
  public NodeCursor cursor() {
    return nodes();
  }

  /** Appends the nodes from the cursor's position on to its end. */
  public boolean addAll(NodeCursor cursor) {
    boolean changed = false;
    for (; cursor.ok(); cursor.next()) {
      addLast(cursor.node());
      changed = true;
    }
    return changed;
  }

  /** First node. */
  public Node firstNode() {
    return (Node) first();
  }

  /** Last node. */
  public Node lastNode() {
    return (Node) last();
  }

  /** Removes and returns the first node. */
  public Node popNode() {
    return (Node) pop();
  }

  /** The nodes as an array, in list order. */
  public Node[] toNodeArray() {
    return (Node[]) toArray(new Node[count]);
  }

  private class NodeListCursor extends ItemList.ListCursor implements NodeCursor {
    public Node node() {
      return (Node) current();
    }
  }
}
