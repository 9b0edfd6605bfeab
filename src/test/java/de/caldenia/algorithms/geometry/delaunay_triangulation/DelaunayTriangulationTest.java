package de.caldenia.algorithms.geometry.delaunay_triangulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DelaunayTriangulationTest {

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
        assertNotNull(t.getAbTriangle());
        assertSame(centre, t.getAbTriangle().getC() == centre ? centre
            : t.getAbTriangle().getA() == centre ? centre : t.getAbTriangle().getB());
      } else {
        inner++;
        assertSame(centre, t.getA() == centre || t.getB() == centre ? centre : t.getC());
      }
    }
    assertEquals(4, inner);
    assertEquals(8, triangles.size());
  }
}
