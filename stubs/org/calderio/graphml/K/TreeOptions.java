// Stand-in for the missing graph library: options of the tree part of the circular layouter (circular.PartitionedCircularLayouter),
// written from its callers. The plain circular stand-in keeps them but draws no trees.
package org.calderio.graphml.K;

public class TreeOptions {

  private int preferredChildWedge = 340;
  private int minimalEdgeLength = 40;
  private double compactnessFactor = 0.5;
  private boolean allowOverlaps;

  /** Sets the preferred child wedge in degrees. */
  public void setPreferredChildWedge(int wedge) {
    this.preferredChildWedge = wedge;
  }

  /** Sets the minimal edge length. */
  public void setMinimalEdgeLength(int length) {
    this.minimalEdgeLength = length;
  }

  public void setCompactnessFactor(double compactnessFactor) {
    this.compactnessFactor = compactnessFactor;
  }

  public void setAllowOverlaps(boolean allowOverlaps) {
    this.allowOverlaps = allowOverlaps;
  }
}
