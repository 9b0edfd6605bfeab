package de.caldenia.algorithms.geometry.delaunay_triangulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DelaunayTriangulationTest {

  private static boolean hasCorner(Triangle t, Point<?> p) {
    return t.getA() == p || t.getB() == p || t.getC() == p;
  }

  /**
   * A square with its centre: four inner triangles around the centre and one half-plane per side
   * of the hull, each linked to its inner neighbour.
   */
  @Test
  public void squareWithCentre() {
    Point<String> centre = new Point<String>(1, 1);
    List<Point<String>> points = Arrays.asList(new Point<String>(0, 0), new Point<String>(2, 0),
        new Point<String>(2, 2), new Point<String>(0, 2), centre);

    List<Triangle> triangles = new DelaunayTriangulation(points).getTriangulation();

    int inner = 0;
    for (Triangle t : triangles) {
      if (t.isHalfplane()) {
        assertFalse(hasCorner(t, centre));
        assertTrue(hasCorner(t.getAbTriangle(), centre));
      } else {
        inner++;
        assertTrue(hasCorner(t, centre));
      }
    }
    assertEquals(4, inner);
    assertEquals(8, triangles.size());
  }
}
