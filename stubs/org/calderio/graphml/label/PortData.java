// Stand-in for the missing graph library: where an edge end may meet its node (a side, strong or weak), written
// from its callers. Sides: 0 any, 1 top, 2 bottom, 4 right, 8 left.
package org.calderio.graphml.label;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;

public final class PortData {

  public static final byte ANY = 0;
  public static final byte TOP = 1;
  public static final byte BOTTOM = 2;
  public static final byte RIGHT = 4;
  public static final byte LEFT = 8;

  private final byte side;
  private final boolean strong;
  private final boolean reverse;

  private PortData(byte side, boolean strong, boolean reverse) {
    this.side = side;
    this.strong = strong;
    this.reverse = reverse;
  }

  /** A weak wish for the side. */
  public static PortData create(byte side) {
    return new PortData(side, false, false);
  }

  /** A weak wish for the side, marked as given for the reversed edge. */
  public static PortData create(byte side, boolean reverse) {
    return new PortData(side, false, reverse);
  }

  /** A strong (fixed) side. */
  public static PortData of(byte side) {
    return new PortData(side, true, false);
  }

  private static PortData read(LayoutGraph graph, Edge edge, Object key) {
    DataProvider provider = graph.getDataProvider(key);
    return provider == null ? null : (PortData) provider.get(edge);
  }

  /** The port data at the source end of the edge (SOURCE_PORT key); null if none. */
  public static PortData sourceOf(LayoutGraph graph, Edge edge) {
    return read(graph, edge, LayoutDataKeys.SOURCE_PORT);
  }

  /** The port data at the target end of the edge (TARGET_PORT key); null if none. */
  public static PortData targetOf(LayoutGraph graph, Edge edge) {
    return read(graph, edge, LayoutDataKeys.TARGET_PORT);
  }

  public static PortData getSourcePortData(LayoutGraph graph, Edge edge) {
    return sourceOf(graph, edge);
  }

  /** The port data at the end of the edge where a placed node is entered (its target end). */
  public static PortData getPortConstraint(LayoutGraph graph, Edge edge) {
    return targetOf(graph, edge);
  }

  public byte getSide() {
    return side;
  }

  public boolean isAnySide() {
    return side == ANY;
  }

  public boolean isStrong() {
    return strong;
  }

  public boolean isReverse() {
    return reverse;
  }

  /** Whether a side is given. */
  public boolean isDefined() {
    return side != ANY;
  }

  public boolean isEmpty() {
    return side == ANY && !strong;
  }

  public boolean isTop() {
    return side == TOP;
  }

  public boolean isBottom() {
    return side == BOTTOM;
  }

  public boolean isRight() {
    return side == RIGHT;
  }

  public boolean isLeft() {
    return side == LEFT;
  }

  public boolean isNorth() {
    return isTop();
  }

  public boolean isSouth() {
    return isBottom();
  }

  public boolean isEast() {
    return isRight();
  }

  public boolean isWest() {
    return isLeft();
  }

  public boolean equals(Object o) {
    if (!(o instanceof PortData)) {
      return false;
    }
    PortData other = (PortData) o;
    return side == other.side && strong == other.strong && reverse == other.reverse;
  }

  public int hashCode() {
    return side * 4 + (strong ? 2 : 0) + (reverse ? 1 : 0);
  }

  public String toString() {
    return "PortData[side=" + side + (strong ? ", strong" : "") + (reverse ? ", reverse" : "") + "]";
  }
}
