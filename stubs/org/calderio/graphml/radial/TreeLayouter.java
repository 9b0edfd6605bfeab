// Stand-in for the missing graph library: the tree layout's subtree shape, written from its callers (the subtree
// placers). A shape holds the nodes and edges of a laid-out subtree in the layout graph, its bounds, its border
// lines and its connector (the path from the subtree root's port towards the parent); moving the shape moves all
// of them in the graph.
package org.calderio.graphml.radial;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.geom.BorderLine;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;

public class TreeLayouter {

  public static class SubtreeShape {
    private final LayoutGraph graph;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    /** Along x: per x range the smallest and largest y covered (top and bottom borders). */
    private final BorderLine horizontal;
    /** Along y: per y range the smallest and largest x covered (left and right borders). */
    private final BorderLine vertical;
    private final List<Node> nodes = new ArrayList<Node>();
    private final List<Edge> edges = new ArrayList<Edge>();
    /** First the port the connector starts at, then the points added since. */
    private final List<double[]> connector = new ArrayList<double[]>();

    /** The shape of one node: its box, the connector starting at the port of its first incoming edge. */
    SubtreeShape(LayoutGraph graph, Node node) {
      this.graph = graph;
      NodeLayout box = graph.getNodeLayout(node);
      minX = box.getX();
      minY = box.getY();
      maxX = minX + box.getWidth();
      maxY = minY + box.getHeight();
      horizontal = new BorderLine(minX, maxX, minY, maxY);
      vertical = new BorderLine(minY, maxY, minX, maxX);
      nodes.add(node);
      Point port = node.firstInEdge() != null ? graph.getTargetPointAbs(node.firstInEdge()) : graph.getCenter(node);
      connector.add(new double[] {port.x, port.y});
    }

    /** The bounds of the whole shape (a copy). */
    public Rectangle2D getBounds() {
      return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    public double getMinX() {
      return minX;
    }

    public double getMinY() {
      return minY;
    }

    public double getMaxX() {
      return maxX;
    }

    public double getMaxY() {
      return maxY;
    }

    /**
     * A copy of the border on the side 0 (top), 1 (right), 2 (bottom) or 3 (left). Top and bottom are the line
     * along x, left and right the line along y; each segment has the smallest and the largest value covered.
     */
    public BorderLine getBorderLine(int side) {
      return (side % 2 == 0 ? horizontal : vertical).createCopy();
    }

    /** The end of the connector. */
    public double getConnectorX() {
      return connector.get(connector.size() - 1)[0];
    }

    public double getConnectorY() {
      return connector.get(connector.size() - 1)[1];
    }

    /** Moves the shape and its nodes, edge bends and connector in the graph. */
    public void move(double dx, double dy) {
      if (dx == 0 && dy == 0) {
        return;
      }
      minX += dx;
      maxX += dx;
      minY += dy;
      maxY += dy;
      horizontal.translate(dx, dy);
      vertical.translate(dy, dx);
      for (Node node : nodes) {
        graph.moveBy(node, dx, dy);
      }
      for (Edge edge : edges) {
        EdgeLayout layout = graph.getEdgeLayout(edge);
        for (int i = 0; i < layout.pointCount(); i++) {
          Point point = layout.getPoint(i);
          layout.setPoint(i, point.x + dx, point.y + dy);
        }
      }
      for (double[] point : connector) {
        point[0] += dx;
        point[1] += dy;
      }
    }

    /** Joins the other shape's nodes, edges, bounds and borders into this one; the connector stays this one's. */
    public void mergeWith(SubtreeShape other) {
      minX = Math.min(minX, other.minX);
      minY = Math.min(minY, other.minY);
      maxX = Math.max(maxX, other.maxX);
      maxY = Math.max(maxY, other.maxY);
      horizontal.mergeWith(other.horizontal);
      vertical.mergeWith(other.vertical);
      nodes.addAll(other.nodes);
      edges.addAll(other.edges);
    }

    /** Makes the shape cover the segment from (x1, y1) to (x2, y2). */
    public void addLineSegment(double x1, double y1, double x2, double y2) {
      minX = Math.min(minX, Math.min(x1, x2));
      minY = Math.min(minY, Math.min(y1, y2));
      maxX = Math.max(maxX, Math.max(x1, x2));
      maxY = Math.max(maxY, Math.max(y1, y2));
      horizontal.mergeWith(new BorderLine(x1, x2, Math.min(y1, y2), Math.max(y1, y2)));
      vertical.mergeWith(new BorderLine(y1, y2, Math.min(x1, x2), Math.max(x1, x2)));
    }

    /** Makes the shape cover the edge's path (source port, bends, target port); its bends move with the shape. */
    public void addEdgeSegments(LayoutGraph graph, Edge edge) {
      EdgeLayout layout = graph.getEdgeLayout(edge);
      Point last = graph.getSourcePointAbs(edge);
      for (int i = 0; i <= layout.pointCount(); i++) {
        Point next = i < layout.pointCount() ? layout.getPoint(i) : graph.getTargetPointAbs(edge);
        addLineSegment(last.x, last.y, next.x, next.y);
        last = next;
      }
      edges.add(edge);
    }

    /** Extends the connector by a point; the shape covers it once the connector is finished. */
    public void addConnectorPoint(double x, double y) {
      connector.add(new double[] {x, y});
    }

    /** Makes the shape cover the connector's path. */
    public void finishConnector() {
      for (int i = 1; i < connector.size(); i++) {
        double[] a = connector.get(i - 1);
        double[] b = connector.get(i);
        addLineSegment(a[0], a[1], b[0], b[1]);
      }
    }

    /** Adds the connector's points as bends to the edge towards this shape: from its end back to the port. */
    public void appendEdgeLayout(EdgeLayout edgeLayout) {
      for (int i = connector.size() - 1; i > 0; i--) {
        edgeLayout.addPoint(connector.get(i)[0], connector.get(i)[1]);
      }
    }
  }
}
