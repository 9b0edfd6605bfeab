// Stand-in for the missing graph library: constants of the row layout (node orientation, data provider key),
// written from its callers.
package org.calderio.graphml.grid;

public final class RowLayoutConstants {

  /**
   * Data provider key: getBool(node) is true for a node the row assignment left out; the sequencer (s.RowSequencer) puts it into
   * a row.
   */
  public static final Object UNASSIGNED_NODES_KEY = "org.calderio.graphml.grid.y.k";

  private RowLayoutConstants() {
  }

  /** Orientation of a node in its row. */
  public enum Orientation {
    /** Not turned. */
    UPRIGHT
  }
}
