package de.caldenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.calderio.graphml.i.m;
import org.junit.Test;

public class Helper4GeomTest {

  @Test
  public void linesThroughPointPairsMeetWhereTheyCross() {
    m cross = Helper4Geom.getIntersection(new m(0, 0), new m(4, 4), new m(0, 4), new m(4, 0));
    assertEquals(2.0, cross.getX(), 1e-9);
    assertEquals(2.0, cross.getY(), 1e-9);
    assertNull(Helper4Geom.getIntersection(new m(0, 0), new m(1, 0), new m(0, 1), new m(1, 1)));
  }

  @Test
  public void cutPointOnTheSegmentIsPreferredOverTheOtherOneOnTheLine() {
    // the line through (0,0)-(10,0) cuts the circle around (12,0) with radius 5 at x=7 and x=17;
    // only x=7 lies on the segment
    m cut = Helper4Geom.getCutPoint(new m(0, 0), new m(10, 0), new m(12, 0), 5);
    assertEquals(7.0, cut.getX(), 1e-9);
    assertEquals(0.0, cut.getY(), 1e-9);
    // a circle the line misses gives no cut point
    assertNull(Helper4Geom.getCutPoint(new m(0, 0), new m(10, 0), new m(5, 20), 5));
  }
}
