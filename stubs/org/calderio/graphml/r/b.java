// Stand-in for the missing graph library: row assignment from the given coordinates, written from its callers.
// Nodes whose centres lie within the tolerance in y of the first node of a row join that row; the rows are appended
// to the row list from top to bottom. Edges between two nodes of one row are registered with that row.
package org.calderio.graphml.r;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.grid.L;
import org.calderio.graphml.grid.P;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.label.Q;

public class b {

  private double tolerance;

  /** Sets how far in y the centre of a node may lie below that of the first node of a row to join it. */
  public void a(double tolerance) {
    this.tolerance = tolerance;
  }

  /** Puts every node of the graph into a row of rows; data gives each node's row. */
  public void a(final Q graph, P rows, org.calderio.graphml.grid.Q data) {
    List<p> nodes = new ArrayList<p>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
    // stable: nodes with equal centres keep the graph order
    Collections.sort(nodes, new Comparator<p>() {
      public int compare(p n1, p n2) {
        return Double.compare(graph.getCenterY(n1), graph.getCenterY(n2));
      }
    });
    L row = null;
    double rowY = 0;
    for (p node : nodes) {
      double cy = graph.getCenterY(node);
      if (row == null || cy - rowY > tolerance) {
        row = rows.a((byte) 0, rows.b());
        rowY = cy;
      }
      row.a(node);
    }
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      d edge = ec.edge();
      int sourceRow = data.a(edge.c()).j();
      if (sourceRow == data.a(edge.d()).j()) {
        rows.a(sourceRow).a(edge);
      }
    }
  }
}
