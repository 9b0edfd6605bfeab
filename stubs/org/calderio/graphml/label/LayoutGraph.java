// Stand-in for the missing graph library: layout graph, a graph whose nodes have a box (location, size)
// and whose edges have ports and bends, written from its callers.
// All geometry goes through getNodeLayout / getEdgeLayout, which subclasses (the Graph2D) may back by
// their own node and edge objects; this class keeps plain layouts for every node and edge.
package org.calderio.graphml.label;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;

public class LayoutGraph extends Graph implements NodeLayoutGraph {

  /** Size of a node that has not been given one. */
  static final double DEFAULT_NODE_SIZE = 30.0;

  private final Map<Object, NodeLayout> nodeLayouts = new HashMap<Object, NodeLayout>();
  private final Map<Object, EdgeLayout> edgeLayouts = new HashMap<Object, EdgeLayout>();

  public LayoutGraph() {
  }

  // ----- layouts -----

  /** The layout of a node, created on first use. */
  public NodeLayout getNodeLayout(Object node) {
    NodeLayout layout = nodeLayouts.get(node);
    if (layout == null) {
      layout = new NodeBox(0, 0, DEFAULT_NODE_SIZE, DEFAULT_NODE_SIZE);
      nodeLayouts.put(node, layout);
    }
    return layout;
  }

  /** The layout of an edge, created on first use (ports at the node centres, no bends). */
  public EdgeLayout getEdgeLayout(Object edge) {
    EdgeLayout layout = edgeLayouts.get(edge);
    if (layout == null) {
      layout = new EdgePath();
      edgeLayouts.put(edge, layout);
    }
    return layout;
  }

  public NodeLayout getLayout(Node node) {
    return getNodeLayout(node);
  }

  public EdgeLayout getLayout(Edge edge) {
    return getEdgeLayout(edge);
  }

  // ----- nodes -----

  public double getX(Node node) {
    return getNodeLayout(node).getX();
  }

  public double getY(Node node) {
    return getNodeLayout(node).getY();
  }

  public double getWidth(Node node) {
    return getNodeLayout(node).getWidth();
  }

  public double getHeight(Node node) {
    return getNodeLayout(node).getHeight();
  }

  public double getCenterX(Node node) {
    NodeLayout l = getNodeLayout(node);
    return l.getX() + l.getWidth() / 2;
  }

  public double getCenterY(Node node) {
    NodeLayout l = getNodeLayout(node);
    return l.getY() + l.getHeight() / 2;
  }

  public Point getCenter(Node node) {
    return new Point(getCenterX(node), getCenterY(node));
  }

  public void setCenter(Node node, double x, double y) {
    NodeLayout l = getNodeLayout(node);
    l.setLocation(x - l.getWidth() / 2, y - l.getHeight() / 2);
  }

  public void setCenter(Node node, Point center) {
    setCenter(node, center.x, center.y);
  }

  /** Upper left corner. */
  public Point getLocation(Node node) {
    NodeLayout l = getNodeLayout(node);
    return new Point(l.getX(), l.getY());
  }

  public void setLocation(Node node, double x, double y) {
    getNodeLayout(node).setLocation(x, y);
  }

  public void setLocation(Node node, Point location) {
    setLocation(node, location.x, location.y);
  }

  public void moveBy(Node node, double dx, double dy) {
    NodeLayout l = getNodeLayout(node);
    l.setLocation(l.getX() + dx, l.getY() + dy);
  }

  public Size getSize(Node node) {
    NodeLayout l = getNodeLayout(node);
    return new Size(l.getWidth(), l.getHeight());
  }

  /** Sets the size; the upper left corner stays where it is. */
  public void setSize(Node node, double width, double height) {
    getNodeLayout(node).setSize(width, height);
  }

  public void setSize(Node node, Size size) {
    setSize(node, size.width, size.height);
  }

  // ----- edges -----

  public Point getSourcePointRel(Edge edge) {
    return getEdgeLayout(edge).getSourcePoint();
  }

  public Point getTargetPointRel(Edge edge) {
    return getEdgeLayout(edge).getTargetPoint();
  }

  public void setSourcePointRel(Edge edge, Point offset) {
    getEdgeLayout(edge).setSourcePoint(offset);
  }

  public void setTargetPointRel(Edge edge, Point offset) {
    getEdgeLayout(edge).setTargetPoint(offset);
  }

  /** Absolute position of the source port. */
  public Point getSourcePointAbs(Edge edge) {
    Point rel = getEdgeLayout(edge).getSourcePoint();
    Node s = edge.source();
    return new Point(getCenterX(s) + rel.x, getCenterY(s) + rel.y);
  }

  /** Absolute position of the target port. */
  public Point getTargetPointAbs(Edge edge) {
    Point rel = getEdgeLayout(edge).getTargetPoint();
    Node t = edge.target();
    return new Point(getCenterX(t) + rel.x, getCenterY(t) + rel.y);
  }

  public void setSourcePointAbs(Edge edge, Point point) {
    Node s = edge.source();
    getEdgeLayout(edge).setSourcePoint(new Point(point.x - getCenterX(s), point.y - getCenterY(s)));
  }

  public void setTargetPointAbs(Edge edge, Point point) {
    Node t = edge.target();
    getEdgeLayout(edge).setTargetPoint(new Point(point.x - getCenterX(t), point.y - getCenterY(t)));
  }

  /** The bends of the edge (absolute points, from source to target). */
  public ItemList getPointList(Edge edge) {
    EdgeLayout l = getEdgeLayout(edge);
    ItemList list = new ItemList();
    for (int i = 0; i < l.pointCount(); i++) {
      list.add(l.getPoint(i));
    }
    return list;
  }

  /** Replaces the bends of the edge by the given points ({@link Point}). */
  public void setPoints(Edge edge, ItemList points) {
    EdgeLayout l = getEdgeLayout(edge);
    l.clearPoints();
    for (Object o : points) {
      Point pt = (Point) o;
      l.addPoint(pt.x, pt.y);
    }
  }

  /** The whole path of the edge: source port, bends, target port (absolute points). */
  public ItemList getPath(Edge edge) {
    ItemList path = getPointList(edge);
    ItemList result = new ItemList();
    result.add(getSourcePointAbs(edge));
    for (Object o : path) {
      result.add(o);
    }
    result.add(getTargetPointAbs(edge));
    return result;
  }

  public ItemList getPathList(Edge edge) {
    return getPath(edge);
  }

  /**
   * Sets the whole path of the edge: the first point becomes the source port, the last the target
   * port, the points between the bends. A path of fewer than two points only clears the bends.
   */
  public void setPath(Edge edge, ItemList path) {
    List<Point> points = new ArrayList<Point>();
    for (Object o : path) {
      points.add((Point) o);
    }
    EdgeLayout l = getEdgeLayout(edge);
    l.clearPoints();
    if (points.size() < 2) {
      return;
    }
    setSourcePointAbs(edge, points.get(0));
    setTargetPointAbs(edge, points.get(points.size() - 1));
    for (int i = 1; i < points.size() - 1; i++) {
      l.addPoint(points.get(i).x, points.get(i).y);
    }
  }

  /** Reverses the edge and its layout: ports swap, bends run the other way. */
  public void reverseEdge(Edge edge) {
    EdgeLayout l = getEdgeLayout(edge);
    Point sp = l.getSourcePoint();
    Point tp = l.getTargetPoint();
    List<Point> bends = new ArrayList<Point>();
    for (int i = 0; i < l.pointCount(); i++) {
      bends.add(l.getPoint(i));
    }
    super.reverseEdge(edge);
    l.setSourcePoint(tp);
    l.setTargetPoint(sp);
    l.clearPoints();
    for (int i = bends.size() - 1; i >= 0; i--) {
      l.addPoint(bends.get(i).x, bends.get(i).y);
    }
  }

  // ----- labels -----

  /** The layouts of the labels of the node; a plain layout graph keeps no labels. */
  public NodeLabelLayout[] getNodeLabelLayout(Object node) {
    return new NodeLabelLayout[0];
  }

  /** The layouts of the labels of the edge; a plain layout graph keeps no labels. */
  public EdgeLabelLayout[] getEdgeLabelLayout(Object edge) {
    return new EdgeLabelLayout[0];
  }

  // ----- whole graph -----

  /** Smallest rectangle holding all nodes and bends; an empty rectangle for an empty graph. */
  public Rectangle getBoundingBox() {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
      NodeLayout l = getNodeLayout(nc.node());
      minX = Math.min(minX, l.getX());
      minY = Math.min(minY, l.getY());
      maxX = Math.max(maxX, l.getX() + l.getWidth());
      maxY = Math.max(maxY, l.getY() + l.getHeight());
    }
    for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
      EdgeLayout l = getEdgeLayout(ec.edge());
      for (int i = 0; i < l.pointCount(); i++) {
        Point pt = l.getPoint(i);
        minX = Math.min(minX, pt.x);
        minY = Math.min(minY, pt.y);
        maxX = Math.max(maxX, pt.x);
        maxY = Math.max(maxY, pt.y);
      }
    }
    if (minX > maxX) {
      return new Rectangle(0, 0, -1, -1);
    }
    int x = (int) Math.floor(minX);
    int y = (int) Math.floor(minY);
    return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
  }

  // ----- plain layouts -----

  /** Node box kept by the layout graph itself. */
  static class NodeBox implements NodeLayout {
    private double x, y, width, height;

    NodeBox(double x, double y, double width, double height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    }

    public double getX() {
      return x;
    }

    public double getY() {
      return y;
    }

    public double getWidth() {
      return width;
    }

    public double getHeight() {
      return height;
    }

    public void setSize(double width, double height) {
      this.width = width;
      this.height = height;
    }

    public void setLocation(double x, double y) {
      this.x = x;
      this.y = y;
    }
  }

  /** Edge ports and bends kept by the layout graph itself. */
  static class EdgePath implements EdgeLayout {
    private Point source = Point.ORIGIN;
    private Point target = Point.ORIGIN;
    private final List<Point> points = new ArrayList<Point>();

    public Point getSourcePoint() {
      return source;
    }

    public Point getTargetPoint() {
      return target;
    }

    public void setSourcePoint(Point offset) {
      source = offset;
    }

    public void setTargetPoint(Point offset) {
      target = offset;
    }

    public int pointCount() {
      return points.size();
    }

    public Point getPoint(int index) {
      return points.get(index);
    }

    public void setPoint(int index, double x, double y) {
      points.set(index, new Point(x, y));
    }

    public void addPoint(double x, double y) {
      points.add(new Point(x, y));
    }

    public void clearPoints() {
      points.clear();
    }
  }
}
