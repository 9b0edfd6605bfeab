// Stand-in for the missing graph library: an interval [from, to] placed at an offset, written from its callers
// (the row layouter keeps one per node corner).
package org.calderio.graphml.i;

public class PlacedInterval {

  public final double from;
  public final double to;
  public final double offset;

  public PlacedInterval(double from, double to, double offset) {
    this.from = from;
    this.to = to;
    this.offset = offset;
  }
}
