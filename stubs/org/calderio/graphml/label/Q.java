// Stand-in for the missing graph library: layout graph, a graph whose nodes have a box (location, size)
// and whose edges have ports and bends, written from its callers. Also reached as label.LayoutGraph.
// All geometry goes through getNodeLayout / getEdgeLayout, which subclasses (the Graph2D) may back by
// their own node and edge objects; this class keeps plain layouts for every node and edge.
package org.calderio.graphml.label;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.i.j;
import org.calderio.graphml.i.m;

public class Q extends h implements NodeLayoutGraph {

  /** Size of a node that has not been given one. */
  static final double DEFAULT_NODE_SIZE = 30.0;

  private final Map<Object, ac> nodeLayouts = new HashMap<Object, ac>();
  private final Map<Object, EdgeLayout> edgeLayouts = new HashMap<Object, EdgeLayout>();

  public Q() {
  }

  // ----- layouts -----

  /** The layout of a node, created on first use. */
  public ac getNodeLayout(Object node) {
    ac layout = nodeLayouts.get(node);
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

  public ac getLayout(p node) {
    return getNodeLayout(node);
  }

  public EdgeLayout getLayout(d edge) {
    return getEdgeLayout(edge);
  }

  // ----- nodes -----

  public double getX(p node) {
    return getNodeLayout(node).getX();
  }

  public double getY(p node) {
    return getNodeLayout(node).getY();
  }

  public double getWidth(p node) {
    return getNodeLayout(node).getWidth();
  }

  public double getHeight(p node) {
    return getNodeLayout(node).getHeight();
  }

  public double getCenterX(p node) {
    ac l = getNodeLayout(node);
    return l.getX() + l.getWidth() / 2;
  }

  public double getCenterY(p node) {
    ac l = getNodeLayout(node);
    return l.getY() + l.getHeight() / 2;
  }

  public m getCenter(p node) {
    return new m(getCenterX(node), getCenterY(node));
  }

  public void setCenter(p node, double x, double y) {
    ac l = getNodeLayout(node);
    l.setLocation(x - l.getWidth() / 2, y - l.getHeight() / 2);
  }

  public void setCenter(p node, m center) {
    setCenter(node, center.x, center.y);
  }

  /** Upper left corner. */
  public m getLocation(p node) {
    ac l = getNodeLayout(node);
    return new m(l.getX(), l.getY());
  }

  public void setLocation(p node, double x, double y) {
    getNodeLayout(node).setLocation(x, y);
  }

  public void setLocation(p node, m location) {
    setLocation(node, location.x, location.y);
  }

  public void moveBy(p node, double dx, double dy) {
    ac l = getNodeLayout(node);
    l.setLocation(l.getX() + dx, l.getY() + dy);
  }

  public j getSize(p node) {
    ac l = getNodeLayout(node);
    return new j(l.getWidth(), l.getHeight());
  }

  /** Sets the size; the upper left corner stays where it is. */
  public void setSize(p node, double width, double height) {
    getNodeLayout(node).setSize(width, height);
  }

  public void setSize(p node, j size) {
    setSize(node, size.width, size.height);
  }

  // ----- edges -----

  public m getSourcePointRel(d edge) {
    return getEdgeLayout(edge).getSourcePoint();
  }

  public m getTargetPointRel(d edge) {
    return getEdgeLayout(edge).getTargetPoint();
  }

  public void setSourcePointRel(d edge, m offset) {
    getEdgeLayout(edge).setSourcePoint(offset);
  }

  public void setTargetPointRel(d edge, m offset) {
    getEdgeLayout(edge).setTargetPoint(offset);
  }

  /** Absolute position of the source port. */
  public m getSourcePointAbs(d edge) {
    m rel = getEdgeLayout(edge).getSourcePoint();
    p s = edge.c();
    return new m(getCenterX(s) + rel.x, getCenterY(s) + rel.y);
  }

  /** Absolute position of the target port. */
  public m getTargetPointAbs(d edge) {
    m rel = getEdgeLayout(edge).getTargetPoint();
    p t = edge.d();
    return new m(getCenterX(t) + rel.x, getCenterY(t) + rel.y);
  }

  public void setSourcePointAbs(d edge, m point) {
    p s = edge.c();
    getEdgeLayout(edge).setSourcePoint(new m(point.x - getCenterX(s), point.y - getCenterY(s)));
  }

  public void setTargetPointAbs(d edge, m point) {
    p t = edge.d();
    getEdgeLayout(edge).setTargetPoint(new m(point.x - getCenterX(t), point.y - getCenterY(t)));
  }

  /** The bends of the edge (absolute points, from source to target). */
  public org.calderio.graphml.h.v getPointList(d edge) {
    EdgeLayout l = getEdgeLayout(edge);
    org.calderio.graphml.h.v list = new org.calderio.graphml.h.v();
    for (int i = 0; i < l.pointCount(); i++) {
      list.add(l.getPoint(i));
    }
    return list;
  }

  /** Replaces the bends of the edge by the given points ({@link m}). */
  public void setPoints(d edge, org.calderio.graphml.h.v points) {
    EdgeLayout l = getEdgeLayout(edge);
    l.clearPoints();
    for (Object o : points) {
      m pt = (m) o;
      l.addPoint(pt.x, pt.y);
    }
  }

  /** The whole path of the edge: source port, bends, target port (absolute points). */
  public org.calderio.graphml.h.v getPath(d edge) {
    org.calderio.graphml.h.v path = getPointList(edge);
    org.calderio.graphml.h.v result = new org.calderio.graphml.h.v();
    result.add(getSourcePointAbs(edge));
    for (Object o : path) {
      result.add(o);
    }
    result.add(getTargetPointAbs(edge));
    return result;
  }

  public org.calderio.graphml.h.v getPathList(d edge) {
    return getPath(edge);
  }

  /**
   * Sets the whole path of the edge: the first point becomes the source port, the last the target
   * port, the points between the bends. A path of fewer than two points only clears the bends.
   */
  public void setPath(d edge, org.calderio.graphml.h.v path) {
    List<m> points = new ArrayList<m>();
    for (Object o : path) {
      points.add((m) o);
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
  public void reverseEdge(d edge) {
    EdgeLayout l = getEdgeLayout(edge);
    m sp = l.getSourcePoint();
    m tp = l.getTargetPoint();
    List<m> bends = new ArrayList<m>();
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
    for (q nc = nodes(); nc.ok(); nc.next()) {
      ac l = getNodeLayout(nc.node());
      minX = Math.min(minX, l.getX());
      minY = Math.min(minY, l.getY());
      maxX = Math.max(maxX, l.getX() + l.getWidth());
      maxY = Math.max(maxY, l.getY() + l.getHeight());
    }
    for (e ec = edges(); ec.ok(); ec.next()) {
      EdgeLayout l = getEdgeLayout(ec.edge());
      for (int i = 0; i < l.pointCount(); i++) {
        m pt = l.getPoint(i);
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
  static class NodeBox implements ac {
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
    private m source = m.ORIGIN;
    private m target = m.ORIGIN;
    private final List<m> points = new ArrayList<m>();

    public m getSourcePoint() {
      return source;
    }

    public m getTargetPoint() {
      return target;
    }

    public void setSourcePoint(m offset) {
      source = offset;
    }

    public void setTargetPoint(m offset) {
      target = offset;
    }

    public int pointCount() {
      return points.size();
    }

    public m getPoint(int index) {
      return points.get(index);
    }

    public void setPoint(int index, double x, double y) {
      points.set(index, new m(x, y));
    }

    public void addPoint(double x, double y) {
      points.add(new m(x, y));
    }

    public void clearPoints() {
      points.clear();
    }
  }
}
