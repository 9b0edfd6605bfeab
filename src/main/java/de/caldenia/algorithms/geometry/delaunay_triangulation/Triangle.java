/*
 * Plain record of three corners and three neighbour links. The neighbour fields are
 * package-visible so that DelaunayTriangulation wires them directly. Side i runs from corner i to
 * corner i+1 (mod 3), the index scheme that corner and setNeighbour share.
 */
package de.caldenia.algorithms.geometry.delaunay_triangulation;

/**
 * A triangle of a Delaunay triangulation, with its corners in counter-clockwise order and the
 * neighbouring triangle across each side. A half-plane triangle stands for the outside of a
 * side ab of the convex hull: its corner C is null, its neighbour across ab is the inner triangle,
 * and its other neighbours are the half-planes of the adjacent hull sides.
 */
public class Triangle {

  private final Point<?> a;

  private final Point<?> b;

  private final Point<?> c;

  Triangle abTriangle;

  Triangle bcTriangle;

  Triangle caTriangle;

  /**
   * Only stored and returned here; nothing in the triangulation sets it.
   */
  private boolean mark;

  Triangle(Point<?> a, Point<?> b, Point<?> c) {
    this.a = a;
    this.b = b;
    this.c = c;
  }

  public Point getA() {
    return a;
  }

  public Point getB() {
    return b;
  }

  public Point getC() {
    return c;
  }

  public boolean isHalfplane() {
    return c == null;
  }

  public Triangle getAbTriangle() {
    return abTriangle;
  }

  public Triangle getBcTriangle() {
    return bcTriangle;
  }

  public Triangle getCaTriangle() {
    return caTriangle;
  }

  public boolean isMark() {
    return mark;
  }

  public void setMark(boolean mark) {
    this.mark = mark;
  }

  /** @return corner i (0: A, 1: B, 2: C) */
  Point<?> corner(int i) {
    // Any index other than 0 or 1 yields C, which is null for a half-plane.
    return i == 0 ? a : i == 1 ? b : c;
  }

  void setNeighbour(int side, Triangle t) {
    if (side == 0) {
      abTriangle = t;
    } else if (side == 1) {
      bcTriangle = t;
    } else {
      // Any side other than 0 or 1 lands here as side ca.
      caTriangle = t;
    }
  }

  @Override
  public String toString() {
    return "[" + a + ", " + b + ", " + c + "]";
  }
}
