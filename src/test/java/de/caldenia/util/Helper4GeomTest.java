/*
 * Checks two geometry helpers. The first intersects two lines, each given by two points, and
 * returns null for parallel lines. The second finds where the line through a segment meets a
 * circle, and prefers the point that lies within the segment.
 */
package de.caldenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.calderio.graphml.i.Point;
import org.junit.Test;

public class Helper4GeomTest {

  @Test
  public void linesThroughPointPairsMeetWhereTheyCross() {
    // The two diagonals of the square from (0,0) to (4,4) cross at its middle, (2,2).
    Point cross = Helper4Geom.getIntersection(new Point(0, 0), new Point(4, 4), new Point(0, 4), new Point(4, 0));
    assertEquals(2.0, cross.getX(), 1e-9);
    assertEquals(2.0, cross.getY(), 1e-9);
    // Both lines are horizontal, at y = 0 and y = 1, so they never meet.
    assertNull(Helper4Geom.getIntersection(new Point(0, 0), new Point(1, 0), new Point(0, 1), new Point(1, 1)));
  }

  @Test
  public void cutPointOnTheSegmentIsPreferredOverTheOtherOneOnTheLine() {
    // the line through (0,0)-(10,0) cuts the circle around (12,0) with radius 5 at x=7 and x=17;
    // only x=7 lies on the segment
    Point cut = Helper4Geom.getCutPoint(new Point(0, 0), new Point(10, 0), new Point(12, 0), 5);
    assertEquals(7.0, cut.getX(), 1e-9);
    assertEquals(0.0, cut.getY(), 1e-9);
    // a circle the line misses gives no cut point
    assertNull(Helper4Geom.getCutPoint(new Point(0, 0), new Point(10, 0), new Point(5, 20), 5));
  }
}
