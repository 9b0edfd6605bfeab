// Stand-in for the missing graph library: reports every pair of overlapping-candidate rectangles, written from its callers.
package org.calderio.graphml.i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class OverlapReporter {

  /** Receives the pairs of rectangles whose x ranges overlap. */
  public interface OverlapCallback {
    void checkIntersection(Object boxA, Object boxB);
  }

  /**
   * Sweeps the rectangles ({@link Rect}) of the list from left to right and hands every pair whose
   * x ranges overlap to the callback, which makes the final test.
   */
  public static void reportOverlaps(Collection<?> rectangles, OverlapCallback callback) {
    List<Rect> sorted = new ArrayList<Rect>();
    for (Object o : rectangles) {
      sorted.add((Rect) o);
    }
    sorted.sort(Comparator.comparingDouble(r -> r.x));
    List<Rect> active = new ArrayList<Rect>();
    for (Rect r : sorted) {
      active.removeIf(old -> old.x + old.width < r.x);
      for (Rect old : active) {
        callback.checkIntersection(old, r);
      }
      active.add(r);
    }
  }
}
