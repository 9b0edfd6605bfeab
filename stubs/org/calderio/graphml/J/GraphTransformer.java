// Stand-in for the missing graph library: graph transformer (mirror, rotate, scale, translate a layout),
// written from its callers. Operation setOperation(int): 0 mirror left-right, 1 mirror top-bottom, 2 rotate by setRotationAngle(double)
// degrees, 3 scale by setScaleFactor(double); any other value leaves the graph alone. Mirroring, rotation and
// scaling keep the centre of the bounding box in place.
package org.calderio.graphml.J;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;

public class GraphTransformer implements LayoutStage {

  public static final int MIRROR_X = 0;
  public static final int MIRROR_Y = 1;
  public static final int ROTATE = 2;
  public static final int SCALE = 3;

  private Layouter coreLayouter;
  private int operation = -1;
  private double angle;
  private double scaleFactor = 1.0;
  private boolean scaleNodeSize;

  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /** Sets the operation. */
  public void setOperation(int operation) {
    this.operation = operation;
  }

  /** Sets the rotation angle in degrees. */
  public void setRotationAngle(double angle) {
    this.angle = angle;
  }

  /** Sets whether scaling also scales the node sizes. */
  public void setScaleNodeSize(boolean scaleNodeSize) {
    this.scaleNodeSize = scaleNodeSize;
  }

  /** Sets the scale factor. */
  public void setScaleFactor(double scaleFactor) {
    this.scaleFactor = scaleFactor;
  }

  public boolean canLayout(LayoutGraph graph) {
    return coreLayouter == null || coreLayouter.canLayout(graph);
  }

  /** Runs the core layouter (if any), then transforms its result. */
  public void doLayout(LayoutGraph graph) {
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
    doLayoutCore(graph);
  }

  /** Applies the transformation to the graph. */
  public void doLayoutCore(LayoutGraph graph) {
    if (graph.nodeCount() == 0) {
      return;
    }
    Rectangle2D box = graph.getBoundingBox();
    final double cx = box.getCenterX();
    final double cy = box.getCenterY();
    switch (operation) {
      case MIRROR_X:
        transform(graph, pt -> new Point(2 * cx - pt.x, pt.y), false);
        break;
      case MIRROR_Y:
        transform(graph, pt -> new Point(pt.x, 2 * cy - pt.y), false);
        break;
      case ROTATE: {
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        transform(graph, pt -> new Point(cx + (pt.x - cx) * cos - (pt.y - cy) * sin,
            cy + (pt.x - cx) * sin + (pt.y - cy) * cos), false);
        break;
      }
      case SCALE:
        transform(graph, pt -> new Point(cx + (pt.x - cx) * scaleFactor, cy + (pt.y - cy) * scaleFactor),
            scaleNodeSize);
        break;
      default:
        break;
    }
  }

  private interface PointMap {
    Point map(Point point);
  }

  /** Moves node centres and bends by the map; with scaleSize node sizes are scaled by the scale factor. */
  private void transform(LayoutGraph graph, PointMap map, boolean scaleSize) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Point center = map.map(graph.getCenter(n));
      if (scaleSize) {
        graph.setSize(n, graph.getWidth(n) * scaleFactor, graph.getHeight(n) * scaleFactor);
      }
      graph.setCenter(n, center);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout l = graph.getEdgeLayout(ec.edge());
      for (int i = 0; i < l.pointCount(); i++) {
        Point pt = map.map(l.getPoint(i));
        l.setPoint(i, pt.x, pt.y);
      }
    }
  }

  /** Moves all nodes and bends of the graph by (dx, dy). */
  public static void translate(LayoutGraph graph, double dx, double dy) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.moveBy(nc.node(), dx, dy);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      EdgeLayout l = graph.getEdgeLayout(ec.edge());
      for (int i = 0; i < l.pointCount(); i++) {
        Point pt = l.getPoint(i);
        l.setPoint(i, pt.x + dx, pt.y + dy);
      }
    }
  }

  /**
   * The rotation angle in degrees, in [0, 180), for which the rotated node boxes fit best into a
   * width x height rectangle (largest common scale factor), tried in steps of one degree.
   */
  public static double findBestFitRotationAngle(LayoutGraph graph, double width, double height) {
    double best = 0;
    double bestFit = -1;
    for (int deg = 0; deg < 180; deg++) {
      double rad = Math.toRadians(deg);
      double cos = Math.cos(rad);
      double sin = Math.sin(rad);
      double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        double x = graph.getCenterX(n);
        double y = graph.getCenterY(n);
        double rx = x * cos - y * sin;
        double ry = x * sin + y * cos;
        double hw = graph.getWidth(n) / 2;
        double hh = graph.getHeight(n) / 2;
        minX = Math.min(minX, rx - hw);
        maxX = Math.max(maxX, rx + hw);
        minY = Math.min(minY, ry - hh);
        maxY = Math.max(maxY, ry + hh);
      }
      if (minX > maxX) {
        return 0;
      }
      double fit = Math.min(width / Math.max(maxX - minX, 1e-9), height / Math.max(maxY - minY, 1e-9));
      if (fit > bestFit + 1e-9) {
        bestFit = fit;
        best = deg;
      }
    }
    return best;
  }
}
