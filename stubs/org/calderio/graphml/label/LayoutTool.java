// Stand-in for the missing graph library: small tools on layout graphs, written from its callers
// (also reached as layout.LayoutTool). The placement helpers serve the plain stand-ins of the library's own
// layout algorithms that are not in this tree.
package org.calderio.graphml.label;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

public class LayoutTool {

  private LayoutTool() {
  }

  /** Straight edge: ports at the node centres, no bends. */
  public static void resetPath(LayoutGraph graph, Edge edge) {
    EdgeLayout l = graph.getEdgeLayout(edge);
    l.setSourcePoint(Point.ORIGIN);
    l.setTargetPoint(Point.ORIGIN);
    l.clearPoints();
  }

  /** Resets the paths of all edges (see {@link #resetPath}). */
  public static void prepareGraph(LayoutGraph graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      resetPath(graph, ec.edge());
    }
  }

  /** Same as {@link #prepareGraph}. */
  public static void prepare(LayoutGraph graph) {
    prepareGraph(graph);
  }

  /** Box around the nodes of the cursor; an empty box at (0, 0) for no nodes. */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nodes) {
    Rectangle2D.Double box = null;
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      NodeLayout l = graph.getNodeLayout(nodes.node());
      Rectangle2D.Double r = new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight());
      if (box == null) {
        box = r;
      } else {
        box.add(r);
      }
    }
    return box == null ? new Rectangle2D.Double() : box;
  }

  /** Puts the node centres evenly on a circle, in list order, starting at angle 0. */
  public static void placeOnCircle(LayoutGraph graph, List<Node> nodes, double cx, double cy, double radius) {
    int n = nodes.size();
    if (n == 1) {
      graph.setCenter(nodes.get(0), cx, cy);
      return;
    }
    for (int i = 0; i < n; i++) {
      double angle = 2 * Math.PI * i / n;
      graph.setCenter(nodes.get(i), cx + radius * Math.cos(angle), cy + radius * Math.sin(angle));
    }
  }

  /**
   * Radius of a circle on which the nodes, in list order, are at least {@code distance} apart
   * (border to border, measured along the chord between centres of the largest node size).
   */
  public static double circleRadius(LayoutGraph graph, List<Node> nodes, double distance) {
    int n = nodes.size();
    if (n < 2) {
      return 0;
    }
    double size = 0;
    for (Node node : nodes) {
      size = Math.max(size, Math.max(graph.getWidth(node), graph.getHeight(node)));
    }
    return (size + distance) / (2 * Math.sin(Math.PI / n));
  }

  /** Puts the nodes in list order row by row on a square grid whose cells are {@code cell} apart, starting at (x, y). */
  public static void placeOnGrid(LayoutGraph graph, List<Node> nodes, double x, double y, double cell) {
    int columns = (int) Math.ceil(Math.sqrt(nodes.size()));
    for (int i = 0; i < nodes.size(); i++) {
      graph.setCenter(nodes.get(i), x + (i % columns) * cell, y + (i / columns) * cell);
    }
  }
}
