// Stand-in for the missing graph library: orders the nodes inside the rows of a row list, written from its callers.
// Nodes flagged under grid.y.k that are in no row yet first join the row whose vertical extent holds their centre,
// or else a new row inserted at their place; then every row is sorted with the given order.
package org.calderio.graphml.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.grid.L;
import org.calderio.graphml.grid.P;
import org.calderio.graphml.grid.y;
import org.calderio.graphml.h.c;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.v;
import org.calderio.graphml.label.Q;

public class e {

  private final Comparator order;

  /** order compares two nodes; the smaller comes first in its row. */
  public e(Comparator order) {
    this.order = order;
  }

  public void a(final Q graph, P rows, org.calderio.graphml.grid.Q data) {
    // vertical extent of each row, kept in step with the row list
    List<double[]> extents = new ArrayList<double[]>();
    Set<p> placed = new HashSet<p>();
    for (int i = 0; i < rows.b(); i++) {
      double[] extent = {Double.MAX_VALUE, -Double.MAX_VALUE};
      for (q nc = rows.a(i).d().a(); nc.ok(); nc.next()) {
        placed.add(nc.node());
        extend(extent, graph, nc.node());
      }
      extents.add(extent);
    }
    c flags = graph.getDataProvider(y.k);
    if (flags != null) {
      List<p> left = new ArrayList<p>();
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
        if (flags.getBool(nc.node()) && !placed.contains(nc.node())) {
          left.add(nc.node());
        }
      }
      Collections.sort(left, new Comparator<p>() {
        public int compare(p n1, p n2) {
          return Double.compare(graph.getCenterY(n1), graph.getCenterY(n2));
        }
      });
      for (p node : left) {
        double cy = graph.getCenterY(node);
        int index = 0;
        while (index < extents.size() && extents.get(index)[1] < cy) {
          index++;
        }
        L row;
        if (index < extents.size() && extents.get(index)[0] <= cy) {
          row = rows.a(index);
        } else {
          row = rows.a((byte) 0, index);
          extents.add(index, new double[] {Double.MAX_VALUE, -Double.MAX_VALUE});
        }
        row.a(node);
        extend(extents.get(index), graph, node);
      }
    }
    for (int i = 0; i < rows.b(); i++) {
      L row = rows.a(i);
      v sorted = new v(row.d());
      sorted.sort(order);
      row.a(sorted);
    }
  }

  private static void extend(double[] extent, Q graph, p node) {
    extent[0] = Math.min(extent[0], graph.getY(node));
    extent[1] = Math.max(extent[1], graph.getY(node) + graph.getHeight(node));
  }
}
