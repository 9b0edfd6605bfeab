// Stand-in for the missing graph library: a piecewise border line, written from its callers. Along one axis it
// holds segments [from, to] and for each the smallest and largest value on the other axis that a shape covers
// there (a line made with one value has min = max). Segments are sorted and overlap at most in an end point.
package org.calderio.graphml.geom;

import java.util.ArrayList;
import java.util.List;

public class BorderLine {

  private List<double[]> segments = new ArrayList<double[]>(); // {from, to, min, max}

  /** One segment from min to max (along the axis) at the given value. */
  public BorderLine(double min, double max, double value) {
    this(min, max, value, value);
  }

  /** One segment from (along the axis) to, covering minValue..maxValue on the other axis. */
  public BorderLine(double from, double to, double minValue, double maxValue) {
    segments.add(new double[] {Math.min(from, to), Math.max(from, to), minValue, maxValue});
  }

  private BorderLine() {
  }

  public BorderLine createCopy() {
    BorderLine copy = new BorderLine();
    for (double[] s : segments) {
      copy.segments.add(s.clone());
    }
    return copy;
  }

  /** Moves the segments by along on their axis and their values by across. */
  public void translate(double along, double across) {
    for (double[] s : segments) {
      s[0] += along;
      s[1] += along;
      s[2] += across;
      s[3] += across;
    }
  }

  /**
   * The smallest (other's min - this max) over the ranges both lines cover: how far other lies beyond this
   * line (negative where they overlap). Double.MAX_VALUE if the lines share no range.
   */
  public double distanceTo(BorderLine other) {
    double result = Double.MAX_VALUE;
    int i = 0;
    int j = 0;
    while (i < segments.size() && j < other.segments.size()) {
      double[] s = segments.get(i);
      double[] t = other.segments.get(j);
      if (s[0] <= t[1] && t[0] <= s[1]) {
        result = Math.min(result, t[2] - s[3]);
      }
      if (s[1] <= t[1]) {
        i++;
      } else {
        j++;
      }
    }
    return result;
  }

  /** Joins the other line into this one: where both cover a range, the smaller min and the larger max. */
  public void mergeWith(BorderLine other) {
    List<Double> cuts = new ArrayList<Double>();
    for (double[] s : segments) {
      cuts.add(s[0]);
      cuts.add(s[1]);
    }
    for (double[] s : other.segments) {
      cuts.add(s[0]);
      cuts.add(s[1]);
    }
    java.util.Collections.sort(cuts);
    List<Double> points = new ArrayList<Double>();
    for (Double c : cuts) {
      if (points.isEmpty() || points.get(points.size() - 1).doubleValue() != c.doubleValue()) {
        points.add(c);
      }
    }
    List<double[]> result = new ArrayList<double[]>();
    int[] at = new int[2];
    for (int k = 0; k < points.size(); k++) {
      double lo = points.get(k);
      // the end point itself, then the open range up to the next cut
      add(result, lo, lo, cover(segments, at, 0, lo, lo), cover(other.segments, at, 1, lo, lo));
      if (k + 1 < points.size()) {
        double hi = points.get(k + 1);
        add(result, lo, hi, cover(segments, at, 0, lo, hi), cover(other.segments, at, 1, lo, hi));
      }
    }
    segments = result;
  }

  /** min/max of the segments of the list that cover [lo, hi]; null if none. */
  private static double[] cover(List<double[]> list, int[] at, int which, double lo, double hi) {
    while (at[which] < list.size() && list.get(at[which])[1] < lo) {
      at[which]++;
    }
    double[] found = null;
    for (int n = at[which]; n < list.size() && list.get(n)[0] <= lo; n++) {
      double[] s = list.get(n);
      if (s[1] >= hi) {
        found = found == null ? new double[] {s[2], s[3]}
            : new double[] {Math.min(found[0], s[2]), Math.max(found[1], s[3])};
      }
    }
    return found;
  }

  private static void add(List<double[]> result, double from, double to, double[] a, double[] b) {
    if (a == null && b == null) {
      return;
    }
    double min = a == null ? b[0] : b == null ? a[0] : Math.min(a[0], b[0]);
    double max = a == null ? b[1] : b == null ? a[1] : Math.max(a[1], b[1]);
    if (!result.isEmpty()) {
      double[] last = result.get(result.size() - 1);
      if (last[1] >= from && last[2] == min && last[3] == max) {
        last[1] = Math.max(last[1], to);
        return;
      }
      if (from == to && last[1] == from && last[2] <= min && last[3] >= max) {
        return; // an end point the range before already covers
      }
    }
    result.add(new double[] {from, to, min, max});
  }
}
