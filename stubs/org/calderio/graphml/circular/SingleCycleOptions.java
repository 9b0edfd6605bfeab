// Stand-in for the missing graph library: options of the single-cycle part of the circular layouter
// (circular.PartitionedCircularLayouter), written from its callers.
package org.calderio.graphml.circular;

public class SingleCycleOptions {

  int minimalNodeDistance = 30;
  boolean autoRadius = true;
  int fixedRadius = 200;

  /** Sets the minimal distance between neighbouring nodes on the circle. */
  public void setMinimalNodeDistance(int distance) {
    this.minimalNodeDistance = distance;
  }

  /** Sets whether the radius is chosen from the node distance (true) or fixed (false). */
  public void setAutoRadius(boolean autoRadius) {
    this.autoRadius = autoRadius;
  }

  /** Sets the fixed radius. */
  public void setFixedRadius(int radius) {
    this.fixedRadius = radius;
  }
}
