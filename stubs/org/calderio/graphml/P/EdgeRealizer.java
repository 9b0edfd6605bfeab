// Stand-in for the missing graph library: edge realizer (ports, bends, line type and colour,
// arrows, labels, selection and visibility of an edge; path calculation with clipping at the
// node outlines, painting and hit tests), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.i.Point;

public abstract class EdgeRealizer implements org.calderio.graphml.label.EdgeLayout {

  protected GeneralPath path = new GeneralPath();
  protected BendList bends = new BendList();
  protected LineType lineType = LineType.LINE_1;
  protected Color lineColor = Color.BLACK;
  protected Arrow sourceArrow = Arrow.NONE;
  protected Arrow targetArrow = Arrow.NONE;
  protected Port sourcePort = new Port();
  protected Port targetPort = new Port();
  protected boolean visible = true;
  protected boolean selected;
  protected boolean reversedPathRendering;
  protected final List<EdgeLabel> labels = new ArrayList<>();
  protected final Point2D.Double sourceIntersection = new Point2D.Double();
  protected final Point2D.Double targetIntersection = new Point2D.Double();

  Graph2D graph;
  Edge edge;

  protected EdgeRealizer() {
  }

  /** Copies all values of the other realizer (not its edge). */
  protected EdgeRealizer(EdgeRealizer o) {
    if (o != null) {
      lineType = o.lineType;
      lineColor = o.lineColor;
      sourceArrow = o.sourceArrow;
      targetArrow = o.targetArrow;
      sourcePort = new Port(o.sourcePort.getOffsetX(), o.sourcePort.getOffsetY());
      targetPort = new Port(o.targetPort.getOffsetX(), o.targetPort.getOffsetY());
      visible = o.visible;
      selected = o.selected;
      reversedPathRendering = o.reversedPathRendering;
      for (Bend b : o.bends.list) {
        bends.list.add(new Bend(this, b.x, b.y));
      }
      for (EdgeLabel l : o.labels) {
        EdgeLabel c = createEdgeLabel();
        c.adoptValues(l);
        addLabel(c);
      }
    }
  }

  /** A copy of the given realizer, of this realizer's class. */
  public abstract EdgeRealizer createCopy(EdgeRealizer r);

  public EdgeRealizer createCopy() {
    return createCopy(this);
  }

  // --- owner

  public Edge getEdge() {
    return edge;
  }

  public NodeRealizer getSourceRealizer() {
    return graph == null || edge == null ? null : graph.getRealizer(edge.source());
  }

  public NodeRealizer getTargetRealizer() {
    return graph == null || edge == null ? null : graph.getRealizer(edge.target());
  }

  // --- look

  public LineType getLineType() { return lineType; }
  public void setLineType(LineType t) { lineType = t; }
  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { lineColor = c; }
  public Arrow getSourceArrow() { return sourceArrow; }
  public void setSourceArrow(Arrow a) { sourceArrow = a == null ? Arrow.NONE : a; setDirty(); }
  public Arrow getTargetArrow() { return targetArrow; }
  public void setTargetArrow(Arrow a) { targetArrow = a == null ? Arrow.NONE : a; setDirty(); }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean b) { visible = b; }
  public boolean isSelected() { return selected; }
  public boolean isReversedPathRenderingEnabled() { return reversedPathRendering; }
  public void setReversedPathRenderingEnabled(boolean b) { reversedPathRendering = b; }

  /** Scale of the arrow heads (1 unless a subclass scales them with the line width). */
  public double getArrowScaleFactor() {
    return 1;
  }

  public void setSelected(boolean s) {
    if (selected != s) {
      selected = s;
      if (graph != null && edge != null) {
        graph.selectionChanged(edge);
      }
    }
  }

  // --- ports

  public Port getSourcePort() { return sourcePort; }
  public Port getTargetPort() { return targetPort; }
  public void setSourcePort(Port p) { sourcePort = p == null ? new Port() : p; setDirty(); }
  public void setTargetPort(Port p) { targetPort = p == null ? new Port() : p; setDirty(); }

  public void setPorts(Port s, Port t) {
    setSourcePort(s);
    setTargetPort(t);
  }

  // --- edge layout (ports as offsets from the node centres, bends as points)

  public Point getSourcePoint() {
    return new Point(sourcePort.getOffsetX(), sourcePort.getOffsetY());
  }

  public Point getTargetPoint() {
    return new Point(targetPort.getOffsetX(), targetPort.getOffsetY());
  }

  public void setSourcePoint(Point offset) {
    setSourcePort(new Port(offset.x, offset.y));
  }

  public void setTargetPoint(Point offset) {
    setTargetPort(new Port(offset.x, offset.y));
  }

  public int pointCount() {
    return bendCount();
  }

  public Point getPoint(int i) {
    Bend b = getBend(i);
    return new Point(b.x, b.y);
  }

  public void setPoint(int i, double x, double y) {
    getBend(i).setPosition(x, y);
  }

  public void addPoint(double x, double y) {
    appendBend(x, y);
  }

  public void clearPoints() {
    clearBends();
  }

  // --- labels

  public EdgeLabel createEdgeLabel() {
    return new EdgeLabel();
  }

  /** The first label; one is created if there is none. */
  public EdgeLabel getLabel() {
    if (labels.isEmpty()) {
      addLabel(createEdgeLabel());
    }
    return labels.get(0);
  }

  public EdgeLabel getLabel(int i) {
    return labels.get(i);
  }

  public int labelCount() {
    return labels.size();
  }

  public void addLabel(EdgeLabel l) {
    labels.add(l);
    l.setRealizer(this);
  }

  /** Adds a label given as any label type (values are copied into an edge label if needed). */
  public void addLabel(GraphLabel l) {
    if (l instanceof EdgeLabel) {
      addLabel((EdgeLabel) l);
    } else {
      EdgeLabel n = createEdgeLabel();
      n.adoptValues(l);
      addLabel(n);
    }
  }

  public String getLabelText() {
    return labels.isEmpty() ? "" : labels.get(0).getText();
  }

  public void setLabelText(String s) {
    getLabel().setText(s);
  }

  // --- bends

  public int bendCount() {
    return bends.size();
  }

  public BendCursor bends() {
    return bends.bends();
  }

  public Bend getBend(int i) {
    return bends.list.get(i);
  }

  public Bend lastBend() {
    return bends.last();
  }

  public Bend appendBend(double x, double y) {
    return createBend(x, y, lastBend(), 0);
  }

  /** Creates a bend at (x, y) after ref (dir 0) or before it (dir 1); ref null: at the end or front. */
  public Bend createBend(double x, double y, Bend ref, int dir) {
    return rawCreateBend(x, y, ref, dir);
  }

  /** Inserts a bend at (x, y) into the segment of the control polygon nearest to that point. */
  public Bend insertBend(double x, double y) {
    return rawInsertBend(x, y);
  }

  public void reInsertBend(Bend b, Bend ref, int dir) {
    rawReInsertBend(b, ref, dir);
  }

  public Bend removeBend(Bend b) {
    return rawRemoveBend(b);
  }

  Bend rawCreateBend(double x, double y, Bend ref, int dir) {
    Bend b = new Bend(this, x, y);
    if (dir == 1) {
      bends.insertBefore(b, ref);
    } else {
      bends.insertAfter(b, ref);
    }
    bendChanged(b);
    return b;
  }

  Bend rawInsertBend(double x, double y) {
    int seg = nearestSegment(x, y);
    Bend b = new Bend(this, x, y);
    bends.list.add(Math.max(seg, 0), b);
    bendChanged(b);
    return b;
  }

  void rawReInsertBend(Bend b, Bend ref, int dir) {
    b.realizer = this;
    if (dir == 1) {
      bends.insertBefore(b, ref);
    } else {
      bends.insertAfter(b, ref);
    }
    bendChanged(b);
  }

  Bend rawRemoveBend(Bend b) {
    if (bends.list.remove(b)) {
      bendChanged(b);
    }
    return b;
  }

  public void clearBends() {
    bends.list.clear();
    setDirty();
  }

  /** Called after bends changed. */
  protected void bendChanged(Bend b) {
    setDirty();
  }

  // --- path

  public void setDirty() {
  }

  /** Control points: source port, bends, target port. */
  protected List<Point2D> controlPoints() {
    List<Point2D> pts = new ArrayList<>();
    NodeRealizer s = getSourceRealizer();
    NodeRealizer t = getTargetRealizer();
    pts.add(new Point2D.Double(s == null ? 0 : sourcePort.getAbsoluteX(s), s == null ? 0 : sourcePort.getAbsoluteY(s)));
    for (Bend b : bends.list) {
      pts.add(new Point2D.Double(b.x, b.y));
    }
    pts.add(new Point2D.Double(t == null ? 0 : targetPort.getAbsoluteX(t), t == null ? 0 : targetPort.getAbsoluteY(t)));
    return pts;
  }

  /**
   * Fills path with the edge's curve (a polyline through the bends here; subclasses draw curves)
   * and stores the points where it leaves the source and enters the target node.
   */
  protected byte calculatePath(Point2D sourceClip, Point2D targetClip) {
    path.reset();
    List<Point2D> pts = controlPoints();
    path.moveTo(pts.get(0).getX(), pts.get(0).getY());
    for (int i = 1; i < pts.size(); i++) {
      path.lineTo(pts.get(i).getX(), pts.get(i).getY());
    }
    return calculateClippingAndIntersection(this, path, path, sourceClip, targetClip);
  }

  /**
   * Clips the path at the outlines of the source and target nodes and at the arrows; the clipped
   * path goes to result, the intersection points to sourceClip and targetClip. Returns 0 if the
   * path is empty, 1 otherwise.
   */
  public static byte calculateClippingAndIntersection(EdgeRealizer er, GeneralPath in, GeneralPath result,
      Point2D sourceClip, Point2D targetClip) {
    List<double[]> pts = flatten(in);
    if (pts.size() < 2) {
      return 0;
    }
    NodeRealizer s = er.getSourceRealizer();
    NodeRealizer t = er.getTargetRealizer();
    int first = 0;
    int last = pts.size() - 1;
    double[] sp = pts.get(0);
    double[] tp = pts.get(last);
    if (s != null) {
      while (first + 1 < last && s.contains(pts.get(first + 1)[0], pts.get(first + 1)[1])) {
        first++;
      }
      Point2D r = new Point2D.Double();
      double[] a = pts.get(first);
      double[] b = pts.get(first + 1);
      sp = s.findIntersection(a[0], a[1], b[0], b[1], r) ? new double[] {r.getX(), r.getY()} : a;
    }
    if (t != null) {
      while (last > first + 1 && t.contains(pts.get(last - 1)[0], pts.get(last - 1)[1])) {
        last--;
      }
      Point2D r = new Point2D.Double();
      double[] a = pts.get(last);
      double[] b = pts.get(last - 1);
      tp = t.findIntersection(a[0], a[1], b[0], b[1], r) ? new double[] {r.getX(), r.getY()} : a;
    }
    if (sourceClip != null) {
      sourceClip.setLocation(sp[0], sp[1]);
    }
    if (targetClip != null) {
      targetClip.setLocation(tp[0], tp[1]);
    }
    List<double[]> kept = new ArrayList<>();
    kept.add(sp);
    for (int i = first + 1; i < last; i++) {
      kept.add(pts.get(i));
    }
    kept.add(tp);
    shorten(kept, true, er.sourceArrow.getClipLength() * er.getArrowScaleFactor());
    shorten(kept, false, er.targetArrow.getClipLength() * er.getArrowScaleFactor());
    result.reset();
    result.moveTo(kept.get(0)[0], kept.get(0)[1]);
    for (int i = 1; i < kept.size(); i++) {
      result.lineTo(kept.get(i)[0], kept.get(i)[1]);
    }
    return 1;
  }

  /** Cuts len off the start or end of the polyline (if it is longer than that). */
  private static void shorten(List<double[]> pts, boolean atStart, double len) {
    if (len <= 0 || pts.size() < 2) {
      return;
    }
    if (atStart) {
      java.util.Collections.reverse(pts);
    }
    double rest = len;
    int i = pts.size() - 1;
    while (i > 0) {
      double[] b = pts.get(i);
      double[] a = pts.get(i - 1);
      double d = Math.hypot(b[0] - a[0], b[1] - a[1]);
      if (d > rest) {
        double[] cut = {b[0] + (a[0] - b[0]) * rest / d, b[1] + (a[1] - b[1]) * rest / d};
        while (pts.size() > i) {
          pts.remove(pts.size() - 1);
        }
        pts.add(cut);
        break;
      }
      rest -= d;
      i--;
    }
    if (atStart) {
      java.util.Collections.reverse(pts);
    }
  }

  static List<double[]> flatten(GeneralPath p) {
    List<double[]> pts = new ArrayList<>();
    double[] c = new double[6];
    for (PathIterator it = p.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
        pts.add(new double[] {c[0], c[1]});
      }
    }
    return pts;
  }

  /** The (clipped) path of the edge, recalculated from the current node positions. */
  public GeneralPath getPath() {
    calculatePath(sourceIntersection, targetIntersection);
    return path;
  }

  /** The point at fraction f of the path length. */
  Point2D pointAt(double f) {
    List<double[]> pts = flatten(getPath());
    if (pts.isEmpty()) {
      return new Point2D.Double();
    }
    double total = 0;
    for (int i = 1; i < pts.size(); i++) {
      total += Math.hypot(pts.get(i)[0] - pts.get(i - 1)[0], pts.get(i)[1] - pts.get(i - 1)[1]);
    }
    double want = total * f;
    for (int i = 1; i < pts.size(); i++) {
      double[] a = pts.get(i - 1);
      double[] b = pts.get(i);
      double d = Math.hypot(b[0] - a[0], b[1] - a[1]);
      if (want <= d && d > 0) {
        return new Point2D.Double(a[0] + (b[0] - a[0]) * want / d, a[1] + (b[1] - a[1]) * want / d);
      }
      want -= d;
    }
    double[] l = pts.get(pts.size() - 1);
    return new Point2D.Double(l[0], l[1]);
  }

  /** Index of the segment of the control polygon (source, bends, target) nearest to (x, y). */
  private int nearestSegment(double x, double y) {
    List<Point2D> pts = controlPoints();
    int best = 0;
    double bd = Double.MAX_VALUE;
    for (int i = 1; i < pts.size(); i++) {
      double d = Line2D.ptSegDist(pts.get(i - 1).getX(), pts.get(i - 1).getY(), pts.get(i).getX(), pts.get(i).getY(), x, y);
      if (d < bd) {
        bd = d;
        best = i - 1;
      }
    }
    return best;
  }

  /**
   * If the path passes within 3 units of (x, y): the 1-based index of the nearest segment of the
   * control polygon (source, bends, target), so segment i ends at bend i-1; else 0.
   */
  public int containsSeg(double x, double y) {
    List<double[]> pts = flatten(getPath());
    for (int i = 1; i < pts.size(); i++) {
      double[] a = pts.get(i - 1);
      double[] b = pts.get(i);
      if (Line2D.ptSegDist(a[0], a[1], b[0], b[1], x, y) <= 3 + lineWidth() / 2) {
        return nearestSegment(x, y) + 1;
      }
    }
    return 0;
  }

  public boolean contains(double x, double y) {
    return containsSeg(x, y) > 0;
  }

  /** The bend at (x, y), or null. */
  public Bend bendHit(double x, double y) {
    for (Bend b : bends.list) {
      if (b.contains(x, y)) {
        return b;
      }
    }
    return null;
  }

  public Rectangle2D.Double getBoundingBox() {
    Rectangle2D b = getPath().getBounds2D();
    return new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
  }

  public void calcUnionRect(Rectangle2D r) {
    Rectangle2D b = getBoundingBox();
    for (EdgeLabel l : labels) {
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

  private double lineWidth() {
    return lineType == null ? 1 : lineType.getLineWidth();
  }

  // --- painting

  public void repaint() {
    if (graph != null) {
      graph.updateViews();
    }
  }

  public void paint(Graphics2D g) {
    if (!visible) {
      return;
    }
    GeneralPath p = getPath();
    Color oc = g.getColor();
    java.awt.Stroke os = g.getStroke();
    g.setColor(lineColor == null ? Color.BLACK : lineColor);
    if (lineType != null) {
      g.setStroke(lineType);
    }
    paintPath(g, p);
    g.setStroke(new java.awt.BasicStroke(1));
    paintArrows(g);
    g.setStroke(os);
    if (selected) {
      g.setColor(Color.BLACK);
      for (Bend b : bends.list) {
        g.fill(new Rectangle2D.Double(b.x - 2, b.y - 2, 4, 4));
      }
    }
    for (EdgeLabel l : labels) {
      l.paint(g);
    }
    g.setColor(oc);
  }

  /** Draws the path line; painters of subclasses may draw it differently. */
  protected void paintPath(Graphics2D g, GeneralPath p) {
    g.draw(p);
  }

  public void paintSloppy(Graphics2D g) {
    if (!visible) {
      return;
    }
    List<Point2D> pts = controlPoints();
    g.setColor(lineColor == null ? Color.BLACK : lineColor);
    for (int i = 1; i < pts.size(); i++) {
      g.draw(new Line2D.Double(pts.get(i - 1), pts.get(i)));
    }
  }

  protected void paintArrows(Graphics2D g) {
    List<double[]> pts = flatten(path);
    if (pts.size() < 2) {
      return;
    }
    double scale = getArrowScaleFactor();
    if (targetArrow != Arrow.NONE) {
      double[] a = pts.get(pts.size() - 2);
      double[] b = pts.get(pts.size() - 1);
      double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
      double dx = len == 0 ? 1 : (b[0] - a[0]) / len;
      double dy = len == 0 ? 0 : (b[1] - a[1]) / len;
      double clip = targetArrow.getClipLength() * scale;
      targetArrow.paint(g, b[0] + dx * clip, b[1] + dy * clip, dx, dy, scale);
    }
    if (sourceArrow != Arrow.NONE) {
      double[] a = pts.get(1);
      double[] b = pts.get(0);
      double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
      double dx = len == 0 ? 1 : (b[0] - a[0]) / len;
      double dy = len == 0 ? 0 : (b[1] - a[1]) / len;
      double clip = sourceArrow.getClipLength() * scale;
      sourceArrow.paint(g, b[0] + dx * clip, b[1] + dy * clip, dx, dy, scale);
    }
  }
}
