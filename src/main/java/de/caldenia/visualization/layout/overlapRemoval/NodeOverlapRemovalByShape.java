/*
 * Refines the overlap test of NodeOverlapRemoval for nodes flagged as ellipses in isEllipse, which
 * is indexed like the input rectangles. When either node of an expanding pair is an ellipse, that
 * ellipse is approximated by a series of rectangles. The pair counts as overlapping only if one of
 * these overlaps the other node's box; pairs of two rectangles keep the plain box test.
 */
package de.caldenia.visualization.layout.overlapRemoval;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class NodeOverlapRemovalByShape extends NodeOverlapRemoval {

  /**
   * Read by node index in hasOverlapByShape, so it needs at least one entry per rectangle.
   */
  private final boolean[] isEllipse;

  protected NodeOverlapRemovalByShape(Rectangle2D.Double[] rects, boolean[] isEllipse) {
    super(rects);
    this.isEllipse = isEllipse;
  }

  protected NodeOverlapRemovalByShape(Rectangle2D.Double[] rects,
      NodeOverlapRemovalSettings settings, boolean[] isEllipse) {
    super(rects, settings);
    this.isEllipse = isEllipse;
  }

  @Override
  protected boolean hasOverlapByShape(int source, int target) {
    boolean sourceIsEllipse = isEllipse[source];
    boolean targetIsEllipse = isEllipse[target];
    if (!sourceIsEllipse && !targetIsEllipse) {
      return true;
    }

    // The source is taken as the ellipse unless the target is larger and an ellipse, or the source
    // is not an ellipse. The other node is treated as a box even if it is an ellipse too.
    double steps = 12;
    int ellipse = source;
    int other = target;
    if (Math.max(nodeWidth[source], nodeHeight[source]) < Math.max(nodeWidth[target],
        nodeHeight[target])
        && targetIsEllipse) {
      ellipse = target;
      other = source;
    }
    if (!isEllipse[ellipse]) {
      int swap = ellipse;
      ellipse = other;
      other = swap;
    }
    double ellX = nodeX[ellipse];
    double ellY = nodeY[ellipse];
    double ellW = nodeWidth[ellipse];
    double ellH = nodeHeight[ellipse];
    double otherX = nodeX[other];
    double otherY = nodeY[other];
    double otherW = nodeWidth[other];
    double otherH = nodeHeight[other];
    double strengthEllipse = 0.5;
    boolean found = false;
    double overlapApxThroughInnerTriangles = 0;
    for (double i = 1.0; i <= steps; i++) {
      if (found) {
        break;
      }
      // we "interpolate" the ellipse with different rectangles
      double wEll =
          ellW * (1.0 - strengthEllipse) + ellW * i / steps * strengthEllipse;
      double hEll =
          ellH * (1.0 - strengthEllipse) + ellH * (steps + 1 - i) / steps
              * strengthEllipse;
      wEll *= 1.01;
      hEll *= 1.01;
      overlapApxThroughInnerTriangles =
          rectOverlap(ellX, ellY, wEll, hEll, otherX, otherY, otherW, otherH);

      found = overlapApxThroughInnerTriangles > 1;
    }
    if (found) {
      return true;
    }
    return false;
  }

  public static Point2D.Double[] RemoveOverlap(Rectangle2D.Double[] rects,
      double nodeSeperation, boolean[] isEllipse) {
    final NodeOverlapRemovalSettings s = new NodeOverlapRemovalSettings();
    s.nodeSeperation = nodeSeperation;
    return RemoveOverlap(rects, s, isEllipse);
  }

  public static Point2D.Double[] RemoveOverlap(Rectangle2D.Double[] rects,
      NodeOverlapRemovalSettings settings, boolean[] isEllipse) {
    final NodeOverlapRemoval nrm =
        new NodeOverlapRemovalByShape(rects, settings, isEllipse);
    nrm.removeOverlap();
    Point2D.Double[] result = new Point2D.Double[rects.length];
    for (int i = 0; i < rects.length; i++) {
      result[i] = new Point2D.Double(nrm.nodeX[i], nrm.nodeY[i]);
    }
    return result;
  }
}
