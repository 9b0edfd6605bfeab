/*
 * Builds the triangulation once, in the constructor. Points are de-duplicated, then either chained
 * as paired half-planes if collinear, or inserted one at a time into a huge enclosing triangle.
 * Insertion works on lightweight Tri corner arrays. Afterwards, triangles touching the enclosing
 * corners are dropped, and the rest become Triangle objects linked through a map from directed
 * sides. Each unmatched side gets a half-plane triangle, and these are chained around the hull.
 * The getters return the internal list itself.
 */
package de.caldenia.algorithms.geometry.delaunay_triangulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Delaunay triangulation of a set of distinct points (Bowyer-Watson insertion into a large
 * enclosing triangle). The result holds the inner triangles, counter-clockwise, and one
 * half-plane triangle per side of the convex hull; all of them know their neighbours. If all
 * points are collinear, the result consists of half-plane triangles only, two per segment.
 */
public class DelaunayTriangulation {

  private final List<Triangle> triangulation = new ArrayList<Triangle>();

  public DelaunayTriangulation(Collection<? extends Point> points) {
    List<Point<?>> pts = new ArrayList<Point<?>>();
    // Point equality is by coordinates, so duplicates collapse to their first occurrence; with
    // fewer than two distinct points the list stays empty.
    for (Point<?> p : new LinkedHashSet<Point>(points)) {
      pts.add(p);
    }
    if (pts.size() >= 2) {
      if (allCollinear(pts)) {
        triangulateCollinear(pts);
      } else {
        triangulate(pts);
      }
    }
  }

  public List<Triangle> getTriangulation() {
    return triangulation;
  }

  public Iterator<Triangle> trianglesIterator() {
    return triangulation.iterator();
  }

  /**
   * Twice the signed area of abc, positive when c lies left of ab: a=(0,0), b=(1,0), c=(0,1) gives
   * 1*1-0*0=1.
   */
  private static double orient(Point<?> a, Point<?> b, Point<?> c) {
    return (b.getX() - a.getX()) * (c.getY() - a.getY())
        - (b.getY() - a.getY()) * (c.getX() - a.getX());
  }

  private static boolean allCollinear(List<Point<?>> pts) {
    Point<?> a = pts.get(0);
    Point<?> b = pts.get(1);
    for (int i = 2; i < pts.size(); i++) {
      if (orient(a, b, pts.get(i)) != 0) {
        return false;
      }
    }
    return true;
  }

  private void triangulateCollinear(List<Point<?>> pts) {
    // Natural order is x then y, so consecutive points are neighbours along the line.
    pts.sort(null);
    Triangle prevUpper = null;
    Triangle prevLower = null;
    for (int i = 0; i + 1 < pts.size(); i++) {
      Triangle upper = new Triangle(pts.get(i), pts.get(i + 1), null);
      Triangle lower = new Triangle(pts.get(i + 1), pts.get(i), null);
      // The two half-planes of a segment face each other across it, and each is chained by bc and
      // ca to the pair of the previous segment.
      upper.abTriangle = lower;
      lower.abTriangle = upper;
      if (prevUpper != null) {
        prevUpper.bcTriangle = upper;
        upper.caTriangle = prevUpper;
        lower.bcTriangle = prevLower;
        prevLower.caTriangle = lower;
      }
      triangulation.add(upper);
      triangulation.add(lower);
      prevUpper = upper;
      prevLower = lower;
    }
  }

  /** circumcircle test for the counter-clockwise triangle abc */
  private static boolean inCircle(Point<?> a, Point<?> b, Point<?> c, Point<?> d) {
    double adx = a.getX() - d.getX(), ady = a.getY() - d.getY();
    double bdx = b.getX() - d.getX(), bdy = b.getY() - d.getY();
    double cdx = c.getX() - d.getX(), cdy = c.getY() - d.getY();
    double det = (adx * adx + ady * ady) * (bdx * cdy - cdx * bdy)
        - (bdx * bdx + bdy * bdy) * (adx * cdy - cdx * ady)
        + (cdx * cdx + cdy * cdy) * (adx * bdy - bdx * ady);
    // Positive only when d lies strictly inside the circumcircle, so points on the circle do not
    // make a triangle bad.
    return det > 0;
  }

  private static final class Tri {
    final Point<?>[] v;

    Tri(Point<?> a, Point<?> b, Point<?> c) {
      v = orient(a, b, c) > 0 ? new Point<?>[] {a, b, c} : new Point<?>[] {a, c, b};
    }
  }

  private void triangulate(List<Point<?>> pts) {
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (Point<?> p : pts) {
      minX = Math.min(minX, p.getX());
      minY = Math.min(minY, p.getY());
      maxX = Math.max(maxX, p.getX());
      maxY = Math.max(maxY, p.getY());
    }
    // A floor of 1 keeps the enclosing triangle large for tiny extents; corners 1e5 ranges from
    // the centre keep every point far inside it.
    double range = Math.max(Math.max(maxX - minX, maxY - minY), 1.0);
    double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
    double big = 1.0e5 * range;
    Point<?> s1 = new Point<Object>(cx - big, cy - big);
    Point<?> s2 = new Point<Object>(cx + big, cy - big);
    Point<?> s3 = new Point<Object>(cx, cy + big);

    List<Tri> tris = new ArrayList<Tri>();
    tris.add(new Tri(s1, s2, s3));
    for (Point<?> p : pts) {
      List<Tri> bad = new ArrayList<Tri>();
      for (Tri t : tris) {
        if (inCircle(t.v[0], t.v[1], t.v[2], p)) {
          bad.add(t);
        }
      }
      // boundary of the cavity: sides of bad triangles not shared by two bad triangles
      Map<List<Point<?>>, Integer> sideCount = new HashMap<List<Point<?>>, Integer>();
      List<Point<?>[]> sides = new ArrayList<Point<?>[]>();
      for (Tri t : bad) {
        for (int i = 0; i < 3; i++) {
          Point<?>[] side = {t.v[i], t.v[(i + 1) % 3]};
          sides.add(side);
          // The key is unordered, so a side shared by two bad triangles, which traverse it in
          // opposite directions, counts 2.
          sideCount.merge(key(side[0], side[1]), 1, Integer::sum);
        }
      }
      tris.removeAll(bad);
      for (Point<?>[] side : sides) {
        // Sides counted once bound the cavity; those collinear with p are skipped, since they
        // would give a flat triangle.
        if (sideCount.get(key(side[0], side[1])) == 1 && orient(side[0], side[1], p) != 0) {
          tris.add(new Tri(side[0], side[1], p));
        }
      }
    }

    // inner triangles: no corner of the enclosing triangle
    Map<List<Point<?>>, Object[]> sideToTriangle = new HashMap<List<Point<?>>, Object[]>();
    for (Tri t : tris) {
      boolean outer = false;
      for (Point<?> v : t.v) {
        // Compared by identity with the enclosing corners, which are objects of their own.
        outer |= v == s1 || v == s2 || v == s3;
      }
      if (!outer) {
        Triangle tr = new Triangle(t.v[0], t.v[1], t.v[2]);
        triangulation.add(tr);
        for (int i = 0; i < 3; i++) {
          // A neighbour traverses the shared side the other way, so the lookup below asks for the
          // reversed side.
          sideToTriangle.put(directed(t.v[i], t.v[(i + 1) % 3]), new Object[] {tr, i});
        }
      }
    }
    // neighbours and half-planes
    Map<Point<?>, Triangle> halfplaneStartingAt = new HashMap<Point<?>, Triangle>();
    List<Triangle> halfplanes = new ArrayList<Triangle>();
    for (Triangle tr : new ArrayList<Triangle>(triangulation)) {
      for (int i = 0; i < 3; i++) {
        Point<?> a = tr.corner(i), b = tr.corner((i + 1) % 3);
        Object[] other = sideToTriangle.get(directed(b, a));
        if (other != null) {
          tr.setNeighbour(i, (Triangle) other[0]);
        } else {
          // The half-plane holds the hull side reversed, from b to a, with a null C. It is indexed
          // by its first corner so that the chaining below can find the half-plane that starts
          // where another ends.
          Triangle h = new Triangle(b, a, null);
          h.abTriangle = tr;
          tr.setNeighbour(i, h);
          halfplaneStartingAt.put(b, h);
          halfplanes.add(h);
        }
      }
    }
    for (Triangle h : halfplanes) {
      // the hull side following h (ba, reversed orientation) starts at h's end corner
      Triangle next = halfplaneStartingAt.get(h.getB());
      if (next != null) {
        h.bcTriangle = next;
        next.caTriangle = h;
      }
    }
    triangulation.addAll(halfplanes);
  }

  private static List<Point<?>> key(Point<?> a, Point<?> b) {
    // compareTo order gives both directions of a side the same key.
    return a.compareTo(b) <= 0 ? List.of(a, b) : List.of(b, a);
  }

  private static List<Point<?>> directed(Point<?> a, Point<?> b) {
    return List.of(a, b);
  }
}
