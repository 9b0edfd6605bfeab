/*
 * Immutable plane coordinates plus a mutable list of attached objects. equals, hashCode and
 * compareTo all ignore that list, so two points at the same place count as one, which the
 * triangulation's de-duplication depends on.
 */
package de.caldenia.algorithms.geometry.delaunay_triangulation;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of the plane for the Delaunay triangulation. Points are equal (and ordered, x first)
 * by their coordinates. Each point carries the objects (e.g. nodes) that lie at its location.
 *
 * @param <T> type of the objects referring to this point
 */
public class Point<T> implements Comparable<Point<?>> {

  private final double x;

  private final double y;

  private final List<T> refObjs = new ArrayList<T>();

  public Point(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void addRefObj(T obj) {
    refObjs.add(obj);
  }

  public List<T> getRefObjs() {
    return refObjs;
  }

  @Override
  public int compareTo(Point<?> o) {
    // Orders by x, then y; Double.compare treats -0.0 as less than 0.0, matching equals.
    int c = Double.compare(x, o.x);
    return c != 0 ? c : Double.compare(y, o.y);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Point)) {
      return false;
    }
    Point<?> o = (Point<?>) obj;
    return Double.compare(x, o.x) == 0 && Double.compare(y, o.y) == 0;
  }

  @Override
  public int hashCode() {
    // Built from the same Double values that equals compares, so equal points hash alike.
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
