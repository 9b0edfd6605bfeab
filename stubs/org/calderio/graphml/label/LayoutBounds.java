// Stand-in for the missing graph library: bounding boxes of parts of a layout graph, written from its callers.
package org.calderio.graphml.label;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

public final class LayoutBounds {

  private LayoutBounds() {
  }

  /**
   * Box around the nodes of the node cursor and, if {@code includeEdges}, the ports and bends of the
   * edges of the edge cursor; an empty box at (0, 0) for nothing.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nodes, EdgeCursor edges, boolean includeEdges) {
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
    if (includeEdges) {
      for (edges.toFirst(); edges.ok(); edges.next()) {
        Edge edge = edges.edge();
        EdgeLayout l = graph.getEdgeLayout(edge);
        Point[] points = new Point[l.pointCount() + 2];
        points[0] = graph.getSourcePointAbs(edge);
        points[1] = graph.getTargetPointAbs(edge);
        for (int i = 0; i < l.pointCount(); i++) {
          points[i + 2] = l.getPoint(i);
        }
        for (Point pt : points) {
          if (box == null) {
            box = new Rectangle2D.Double(pt.x, pt.y, 0, 0);
          } else {
            box.add(pt.x, pt.y);
          }
        }
      }
    }
    return box == null ? new Rectangle2D.Double() : box;
  }
}
