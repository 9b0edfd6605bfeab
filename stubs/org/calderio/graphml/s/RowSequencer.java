// Stand-in for the missing graph library: orders the nodes inside the rows of a row list, written from its callers.
// Nodes flagged under grid.RowLayoutConstants.UNASSIGNED_NODES_KEY that are in no row yet first join the row whose vertical extent holds their centre,
// or else a new row inserted at their place; then every row is sorted with the given order.
package org.calderio.graphml.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.grid.NodeDataLookup;
import org.calderio.graphml.grid.NodeRow;
import org.calderio.graphml.grid.RowLayoutConstants;
import org.calderio.graphml.grid.RowSequence;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class RowSequencer {

  private final Comparator order;

  /** order compares two nodes; the smaller comes first in its row. */
  public RowSequencer(Comparator order) {
    this.order = order;
  }

  public void sequenceNodes(final LayoutGraph graph, RowSequence rows, NodeDataLookup data) {
    // vertical extent of each row, kept in step with the row list
    List<double[]> extents = new ArrayList<double[]>();
    Set<Node> placed = new HashSet<Node>();
    for (int i = 0; i < rows.rowCount(); i++) {
      double[] extent = {Double.MAX_VALUE, -Double.MAX_VALUE};
      for (NodeCursor nc = rows.getRow(i).getNodes().nodes(); nc.ok(); nc.next()) {
        placed.add(nc.node());
        extend(extent, graph, nc.node());
      }
      extents.add(extent);
    }
    DataProvider flags = graph.getDataProvider(RowLayoutConstants.UNASSIGNED_NODES_KEY);
    if (flags != null) {
      List<Node> left = new ArrayList<Node>();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (flags.getBool(nc.node()) && !placed.contains(nc.node())) {
          left.add(nc.node());
        }
      }
      Collections.sort(left, new Comparator<Node>() {
        public int compare(Node n1, Node n2) {
          return Double.compare(graph.getCenterY(n1), graph.getCenterY(n2));
        }
      });
      for (Node node : left) {
        double cy = graph.getCenterY(node);
        int index = 0;
        while (index < extents.size() && extents.get(index)[1] < cy) {
          index++;
        }
        NodeRow row;
        if (index < extents.size() && extents.get(index)[0] <= cy) {
          row = rows.getRow(index);
        } else {
          row = rows.insertRow((byte) 0, index);
          extents.add(index, new double[] {Double.MAX_VALUE, -Double.MAX_VALUE});
        }
        row.addNode(node);
        extend(extents.get(index), graph, node);
      }
    }
    for (int i = 0; i < rows.rowCount(); i++) {
      NodeRow row = rows.getRow(i);
      ItemList sorted = new ItemList(row.getNodes());
      sorted.sort(order);
      row.setNodeOrder(sorted);
    }
  }

  private static void extend(double[] extent, LayoutGraph graph, Node node) {
    extent[0] = Math.min(extent[0], graph.getY(node));
    extent[1] = Math.max(extent[1], graph.getY(node) + graph.getHeight(node));
  }
}
