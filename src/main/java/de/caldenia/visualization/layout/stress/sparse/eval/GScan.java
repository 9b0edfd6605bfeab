/*
 * Counts how many layout points fall inside or on the convex hull of the reference nodes'
 * positions, excluding the references. calcConvexHull builds a counterclockwise hull by Graham
 * scan from the lowest point. calcMetric then finds each point's angular wedge around that point
 * by binary search and tests the point against the hull edge that closes the wedge. The shared
 * PolarOrder keeps the start point set by calcConvexHull, so calcMetric relies on running after
 * it.
 */
package de.caldenia.visualization.layout.stress.sparse.eval;

import de.caldenia.visualization.layout.stress.P2D;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.calderio.graphml.h.Node;

/**
 * Counts the layout points lying inside the convex hull (Graham scan) of a set of reference nodes.
 */
public class GScan {

  private final PolarOrder m_comparator = new PolarOrder();

  /**
   * layout is indexed by Node.index(). The reference count is subtracted so that the references
   * themselves are left out of the total.
   */
  public int calcHullMetric(List<Node> refs, List<P2D> layout) {
    P2D[] hull = calcConvexHull(refs, layout);
    int total = calcMetric(hull, layout);
    return total - refs.size();
  }

  private int calcMetric(P2D[] hull, List<P2D> layout) {
    int total = 0;
    for (P2D p2D : layout) {
      // A point below the start point, or level with it and further left, lies outside every wedge
      // and is skipped.
      if(p2D.getY() < hull[0].getY()
          || (p2D.getY() == hull[0].getY() && p2D.getX() < hull[0].getX())) {
        continue;
      }
      int insPoint = binarySearch(hull, p2D);
      // A negative result is decoded to the insertion index, so the point lies between hull
      // vertices insPoint-1 and insPoint in angle; the modulo wraps index hull.length back to
      // hull[0].
      if(insPoint < 0) {
        insPoint += 1;
        insPoint = -insPoint;
        int cmp = ccw(hull[(insPoint - 1) % hull.length], p2D, hull[insPoint % hull.length]);
        // A negative ccw puts the point left of that counterclockwise edge, which is inside the
        // hull. A collinear point counts only if it is no farther from the edge's start than the
        // edge's end.
        if(cmp < 0) {
          total++;
        } else if(cmp == 0) {
          if(hull[(insPoint - 1) % hull.length].calcEuclDist(hull[insPoint % hull.length])
                  >= hull[(insPoint - 1) % hull.length].calcEuclDist(p2D)) {
            total++;
          }
        }
      } else {
        // When the point shares its angle with a hull vertex, it is inside only if it is no
        // farther from the start point than that vertex.
        if(hull[0].calcEuclDist(hull[insPoint]) >= hull[0].calcEuclDist(p2D)) {
          total++;
        }
      }
    }
    return total;
  }

  /**
   * Follows the Arrays.binarySearch convention: it returns the index of a match in polar order,
   * otherwise -(insertion point + 1).
   */
  private int binarySearch(P2D[] hull, P2D p2d) {
    int l = 0;
    int r = hull.length - 1;
    while(l <= r) {
      int m = (int) Math.ceil((l + r) / 2.0);
      P2D currentP2D = hull[m];
      int cmp = m_comparator.compare(currentP2D, p2d);
      if(cmp < 0) {
        l = m + 1;
      } else if(cmp > 0) {
        r = m - 1;
      } else {
        return m;
      }
    }
    return -(l + 1);
  }

  private P2D[] calcConvexHull(List<Node> refs, List<P2D> layout) {
    P2D[] points = new P2D[refs.size()];
    int i = 0;
    for (Node node : refs) {
      points[i++] = layout.get(node.index());
    }
    // Sort in lexicographic order
    Arrays.sort(points, new Comparator<P2D>() {
      public int compare(P2D ap2d, P2D bp2d) {
        int cmp = Double.compare(ap2d.getX(), bp2d.getX());
        if (cmp == 0) {
          return Double.compare(ap2d.getY(), bp2d.getY());
        }
        return cmp;
      }
    });

    // The lexicographic sort puts equal points next to each other, so counting changes between
    // neighbours counts the distinct points. uniquePoints receives them in reverse order.
    int unique = 1;
    for (int j = 1; j < points.length; j++) {
      if (!points[j - 1].equals(points[j])) {
        unique++;
      }
    }

    int k = 0;
    P2D[] uniquePoints = new P2D[unique];
    uniquePoints[unique - 1 - k++] = points[0];
    for (int j = 1; j < points.length; j++) {
      if (!points[j - 1].equals(points[j])) {
        uniquePoints[unique - 1 - k++] = points[j];
      }
    }
    points = uniquePoints;

    int n = points.length;
    // move the point with smallest y coordinate (then smallest x) to the front
    for (int j = 1; j < n; j++) {
      if (points[j].getY() < points[0].getY()
          || (points[j].getY() == points[0].getY() && points[j].getX() < points[0].getX())) {
        P2D tmp = points[j];
        points[j] = points[0];
        points[0] = tmp;
      }
    }

    m_comparator.setRefPoint(points[0]);

    Arrays.sort(points, 1, n, m_comparator);

    Stack<P2D> stack = new Stack<>();
    stack.push(points[0]);
    // find first point different from points[0]
    int j = 1;
    while (j < n && points[0].equals(points[j])) {
      j++;
    }
    // Only one distinct point: the hull is that single point.
    if(j == n) {
      return new P2D[] {points[0]};
    }
    // find first point so that it is not on the same line as points[0] and points[j]
    int k0 = j + 1;
    while (k0 < n && ccw(points[0], points[j], points[k0]) == 0) {
      k0++;
    }
    stack.push(points[k0 - 1]);
    for (int m = k0; m < n; m++) {
      P2D top = stack.pop();
      // The loop pops while the turn to the next point is clockwise or straight, so collinear
      // points are left off the hull.
      while (ccw(stack.peek(), top, points[m]) <= 0) {
        top = stack.pop();
      }
      stack.push(top);
      stack.push(points[m]);
    }
    P2D[] hull = new P2D[stack.size()];
    int pos = 0;
    for (P2D p2D: stack) {
      hull[pos++] = p2D;
    }
    return hull;
  }

  /**
   * Returns the sign of the cross product (j-i)×(k-i). For i=(0,0), j=(1,0) and k=(0,1) it is
   * 1*1-0*0=1, a counterclockwise turn.
   */
  private int ccw(P2D i, P2D j, P2D k) {
    double j10 = j.getX() - i.getX();
    double j20 = k.getY() - i.getY();
    double j11 = j.getY() - i.getY();
    double j21 = k.getX() - i.getX();
    double j00 = j10 * j20 - j11 * j21;
    if (j00 < 0) {
      return -1;
    } if (j00 > 0) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Orders points counterclockwise by angle around refPoint: points with dy>=0 come before points
   * with dy<0. Points on refPoint's horizontal line are split by the sign of dx; any other pair is
   * ordered by ccw.
   */
  private class PolarOrder implements Comparator<P2D> {
    P2D refPoint;
    void setRefPoint(P2D refPoint) {
      this.refPoint = refPoint;
    }
    @Override
    public int compare(P2D p2D, P2D t1) {
      double xP2D = p2D.getX() - refPoint.getX();
      double yP2D = p2D.getY() - refPoint.getY();
      double xT1 = t1.getX() - refPoint.getX();
      double yT1 = t1.getY() - refPoint.getY();
      if (yP2D >= 0 && yT1 < 0) {
        return -1;
      } else if (yT1 >= 0 && yP2D < 0) {
        return 1;
      } else if (yP2D == 0 && yT1 == 0) {
        if (xP2D >= 0 && xT1 < 0) {
          return -1;
        } else if (xT1 >= 0 && xP2D < 0) {
          return 1;
        } else {
          return 0;
        }
      } else {
        return -ccw(refPoint, p2D, t1);
      }
    }
  }
}
