// Stand-in for the missing graph library: node realizer (position, size, colours, line type,
// labels, selection and visibility of a node, painting and hit tests), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.NodeLayout;

public abstract class NodeRealizer implements NodeLayout {

  protected double x;
  protected double y;
  protected double width = 30;
  protected double height = 30;
  protected Color fillColor = new Color(255, 204, 0);
  protected Color fillColor2;
  protected Color lineColor = Color.BLACK;
  protected LineType lineType = LineType.LINE_1;
  protected boolean transparent;
  protected boolean visible = true;
  protected boolean selected;
  protected final List<NodeLabel> labels = new ArrayList<>();

  Graph2D graph;
  Node node;

  protected NodeRealizer() {
  }

  /** Copies all values of the other realizer (not its node). */
  protected NodeRealizer(NodeRealizer o) {
    if (o != null) {
      x = o.x;
      y = o.y;
      width = o.width;
      height = o.height;
      fillColor = o.fillColor;
      fillColor2 = o.fillColor2;
      lineColor = o.lineColor;
      lineType = o.lineType;
      transparent = o.transparent;
      visible = o.visible;
      selected = o.selected;
      for (NodeLabel l : o.labels) {
        NodeLabel c = createNodeLabel();
        c.adoptValues(l);
        addLabel(c);
      }
    }
  }

  /** A copy of the given realizer, of this realizer's class. */
  public abstract NodeRealizer createCopy(NodeRealizer r);

  public NodeRealizer createCopy() {
    return createCopy(this);
  }

  // --- owner

  public Node getNode() {
    return node;
  }

  public Graph2D getGraph2D() {
    return graph;
  }

  // --- geometry

  public double getX() { return x; }
  public double getY() { return y; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public double getCenterX() { return x + width / 2; }
  public double getCenterY() { return y + height / 2; }

  public void setX(double x) { setLocation(x, y); }
  public void setY(double y) { setLocation(x, y); }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
    boundsChanged();
  }

  public void setCenter(double cx, double cy) {
    setLocation(cx - width / 2, cy - height / 2);
  }

  public void setCenterX(double cx) { setCenter(cx, getCenterY()); }
  public void setCenterY(double cy) { setCenter(getCenterX(), cy); }

  public void setSize(double w, double h) {
    double cx = getCenterX();
    double cy = getCenterY();
    this.width = w;
    this.height = h;
    this.x = cx - w / 2;
    this.y = cy - h / 2;
    boundsChanged();
  }

  public void setWidth(double w) { setSize(w, height); }
  public void setHeight(double h) { setSize(width, h); }

  public void setFrame(double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.width = w;
    this.height = h;
    boundsChanged();
  }

  public void moveBy(double dx, double dy) {
    setLocation(x + dx, y + dy);
  }

  /** Called after position or size changed. */
  public void boundsChanged() {
  }

  public Rectangle2D.Double getBoundingBox() {
    return new Rectangle2D.Double(x, y, width, height);
  }

  /** Adds the bounds of this realizer and its visible labels to r. */
  public void calcUnionRect(Rectangle2D r) {
    Rectangle2D b = getBoundingBox();
    for (NodeLabel l : labels) {
      if (l.isVisible() && !l.getText().isEmpty()) {
        Rectangle2D.union(b, l.getBounds(), b);
      }
    }
    if (r.isEmpty() && r.getX() == 0 && r.getY() == 0) {
      r.setRect(b);
    } else {
      Rectangle2D.union(r, b, r);
    }
  }

  // --- colours, line

  public Color getFillColor() { return fillColor; }
  public void setFillColor(Color c) { fillColor = c; }
  public Color getFillColor2() { return fillColor2; }
  public void setFillColor2(Color c) { fillColor2 = c; }
  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { lineColor = c; }
  public LineType getLineType() { return lineType; }
  public void setLineType(LineType t) { lineType = t; }
  public boolean isTransparent() { return transparent; }
  public void setTransparent(boolean t) { transparent = t; }
  public void setTransparent(Boolean t) { transparent = t; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public boolean isSelected() { return selected; }

  public void setSelected(boolean s) {
    if (selected != s) {
      selected = s;
      if (graph != null && node != null) {
        graph.selectionChanged(node);
      }
    }
  }

  // --- labels

  public NodeLabel createNodeLabel() {
    return new NodeLabel();
  }

  /** The first label; one is created if there is none. */
  public NodeLabel getLabel() {
    if (labels.isEmpty()) {
      addLabel(createNodeLabel());
    }
    return labels.get(0);
  }

  public NodeLabel getLabel(int i) {
    return labels.get(i);
  }

  public int labelCount() {
    return labels.size();
  }

  public void setLabel(NodeLabel l) {
    if (labels.isEmpty()) {
      addLabel(l);
    } else {
      labels.set(0, l);
      l.setRealizer(this);
    }
  }

  public void addLabel(NodeLabel l) {
    labels.add(l);
    l.setRealizer(this);
  }

  public String getLabelText() {
    return labels.isEmpty() ? "" : labels.get(0).getText();
  }

  public void setLabelText(String s) {
    getLabel().setText(s);
  }

  // --- painting, hit tests

  /** Outline of the node. */
  public Shape getShape() {
    return getBoundingBox();
  }

  public void repaint() {
    if (graph != null) {
      graph.updateViews();
    }
  }

  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    paintNode(g);
    for (NodeLabel l : labels) {
      l.paint(g);
    }
    if (selected) {
      paintHotSpots(g);
    }
  }

  public void paintSloppy(Graphics2D g) {
    if (!visible) {
      return;
    }
    Shape s = getBoundingBox();
    if (!transparent && fillColor != null) {
      g.setColor(fillColor);
      g.fill(s);
    }
  }

  protected void paintNode(Graphics2D g) {
    Shape s = getShape();
    Color oc = g.getColor();
    java.awt.Stroke os = g.getStroke();
    if (!transparent && fillColor != null) {
      if (fillColor2 != null) {
        g.setPaint(new java.awt.GradientPaint((float) x, (float) y, fillColor, (float) (x + width), (float) (y + height), fillColor2));
      } else {
        g.setColor(fillColor);
      }
      g.fill(s);
    }
    if (lineColor != null) {
      g.setColor(lineColor);
      if (lineType != null) {
        g.setStroke(lineType);
      }
      g.draw(s);
    }
    g.setStroke(os);
    g.setColor(oc);
  }

  protected void paintHotSpots(Graphics2D g) {
    Color oc = g.getColor();
    g.setColor(Color.BLACK);
    for (double[] h : hotSpots()) {
      g.fill(new Rectangle2D.Double(h[0] - 2, h[1] - 2, 4, 4));
    }
    g.setColor(oc);
  }

  private double[][] hotSpots() {
    double cx = getCenterX();
    double cy = getCenterY();
    double r = x + width;
    double b = y + height;
    // order: north-west, north, north-east, south-west, south, south-east, west, east
    return new double[][] {{x, y}, {cx, y}, {r, y}, {x, b}, {cx, b}, {r, b}, {x, cy}, {r, cy}};
  }

  /** Index of the resize handle at (px, py) (0 north-west ... 7 east), or -1. */
  public byte hotSpotHit(double px, double py) {
    double[][] h = hotSpots();
    for (int i = 0; i < h.length; i++) {
      if (Math.abs(px - h[i][0]) <= 3 && Math.abs(py - h[i][1]) <= 3) {
        return (byte) i;
      }
    }
    return -1;
  }

  public boolean contains(double px, double py) {
    return getShape().contains(px, py);
  }

  public boolean intersects(double rx, double ry, double rw, double rh) {
    return getShape().intersects(rx, ry, rw, rh);
  }

  /**
   * The point where the line from inside point (ix, iy) to outside point (ox, oy) leaves the
   * node's outline (bisection on the shape), stored in result.
   */
  public boolean findIntersection(double ix, double iy, double ox, double oy, Point2D result) {
    Shape s = getShape();
    if (!s.contains(ix, iy) || s.contains(ox, oy)) {
      return false;
    }
    double ax = ix;
    double ay = iy;
    double bx = ox;
    double by = oy;
    for (int i = 0; i < 30; i++) {
      double mx = (ax + bx) / 2;
      double my = (ay + by) / 2;
      if (s.contains(mx, my)) {
        ax = mx;
        ay = my;
      } else {
        bx = mx;
        by = my;
      }
    }
    result.setLocation((ax + bx) / 2, (ay + by) / 2);
    return true;
  }
}
