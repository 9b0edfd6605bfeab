// Stand-in for the missing graph library: one row of a row list (grid.RowSequence), holding its nodes in order, written from
// its callers.
package org.calderio.graphml.grid;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;

public interface NodeRow {

  /** Appends the node at the end of this row. */
  void addNode(Node node);

  /** Puts the nodes of this row into the order of the given list (the same nodes). */
  void setNodeOrder(ItemList nodes);

  /** The index of this row in its list. */
  int getIndex();

  /** Registers the edge with this row. */
  void addEdge(Edge edge);

  /** The nodes of this row, in order. */
  NodeList getNodes();
}
