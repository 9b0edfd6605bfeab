// Stand-in for the missing graph library: row assignment from the given coordinates, written from its callers.
// Nodes whose centres lie within the tolerance in y of the first node of a row join that row; the rows are appended
// to the row list from top to bottom. Edges between two nodes of one row are registered with that row.
package org.calderio.graphml.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.grid.NodeDataLookup;
import org.calderio.graphml.grid.NodeRow;
import org.calderio.graphml.grid.RowSequence;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;

public class RowAssigner {

  private double tolerance;

  /** Sets how far in y the centre of a node may lie below that of the first node of a row to join it. */
  public void setTolerance(double tolerance) {
    this.tolerance = tolerance;
  }

  /** Puts every node of the graph into a row of rows; data gives each node's row. */
  public void assignRows(final LayoutGraph graph, RowSequence rows, NodeDataLookup data) {
    List<Node> nodes = new ArrayList<Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
    // stable: nodes with equal centres keep the graph order
    Collections.sort(nodes, new Comparator<Node>() {
      public int compare(Node n1, Node n2) {
        return Double.compare(graph.getCenterY(n1), graph.getCenterY(n2));
      }
    });
    NodeRow row = null;
    double rowY = 0;
    for (Node node : nodes) {
      double cy = graph.getCenterY(node);
      if (row == null || cy - rowY > tolerance) {
        row = rows.insertRow((byte) 0, rows.rowCount());
        rowY = cy;
      }
      row.addNode(node);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      int sourceRow = data.getNodeData(edge.source()).getRowIndex();
      if (sourceRow == data.getNodeData(edge.target()).getRowIndex()) {
        rows.getRow(sourceRow).addEdge(edge);
      }
    }
  }
}
