// Stand-in for the missing graph library: a place where an edge may meet its node: a set of allowed sides
// (bits 1 top, 2 bottom, 4 right, 8 left), optionally a fixed point (offset from the node centre), strong or
// weak, written from its callers.
package org.calderio.graphml.label;

public final class PortCandidate {

  /** get(edge): Collection of candidates for the source end. */
  public static final Object SOURCE_KEY = "org.calderio.graphml.label.PortCandidate.SOURCE_KEY";
  /** get(edge): Collection of candidates for the target end. */
  public static final Object TARGET_KEY = "org.calderio.graphml.label.PortCandidate.TARGET_KEY";

  private final int side;
  private final boolean strong;
  private final boolean hasPoint;
  private final double x;
  private final double y;

  private PortCandidate(int side, boolean strong, boolean hasPoint, double x, double y) {
    this.side = side;
    this.strong = strong;
    this.hasPoint = hasPoint;
    this.x = x;
    this.y = y;
  }

  /** A weak candidate allowing the given sides. */
  public static PortCandidate ofSides(int sides) {
    return new PortCandidate(sides, false, false, 0, 0);
  }

  public static PortCandidate create(int side, boolean strong) {
    return new PortCandidate(side, strong, false, 0, 0);
  }

  /** A strong candidate at the fixed point on the given side. */
  public static PortCandidate create(double x, double y, int side) {
    return new PortCandidate(side, true, true, x, y);
  }

  public static PortCandidate create(double x, double y, int side, boolean strong) {
    return new PortCandidate(side, strong, true, x, y);
  }

  /** The candidate for port data: its side (any side: all four), its strength. */
  public static PortCandidate fromPortData(PortData data) {
    int sides = data.isAnySide() ? 15 : data.getSide();
    return new PortCandidate(sides, data.isStrong(), false, 0, 0);
  }

  public int getSide() {
    return side;
  }

  public boolean hasSide(int sideBit) {
    return (side & sideBit) != 0;
  }

  public boolean hasPoint() {
    return hasPoint;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public boolean isStrong() {
    return strong;
  }

  public String toString() {
    return "PortCandidate[sides=" + side + (hasPoint ? ", at (" + x + ", " + y + ")" : "") + (strong ? ", strong" : "") + "]";
  }
}
