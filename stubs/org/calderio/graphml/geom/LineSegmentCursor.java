// Stand-in for the missing graph library: cursor over the segments of a point path, written from its callers.
package org.calderio.graphml.geom;

import java.util.List;

public class LineSegmentCursor {

  private final List<LineSegment> segments;
  private int index;

  LineSegmentCursor(List<LineSegment> segments) {
    this.segments = segments;
  }

  public boolean ok() {
    return index < segments.size();
  }

  public void next() {
    index++;
  }

  public LineSegment segment() {
    return segments.get(index);
  }
}
