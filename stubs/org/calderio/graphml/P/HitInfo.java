// Stand-in for the missing graph library: hit test of a Graph2D at a world point; finds the
// topmost node, the nearest edge and the bend at that point, written from its callers.
package org.calderio.graphml.P;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class HitInfo {
  /** What to look for (bit mask): bends 1, edges 2, nodes 4. */
  public static final int BENDS = 1;
  public static final int EDGES = 2;
  public static final int NODES = 4;
  public static final int ALL = 7;

  private Node node;
  private Edge edge;
  private Bend bend;

  /**
   * @param mask what to look for, see the constants (the modes pass 4 for nodes, 3 for edges with
   *     bends, 1 for bends)
   * @param firstHitOnly kept for the callers: only the first hit of each kind is kept anyway
   */
  public HitInfo(Graph2D graph, double x, double y, int mask, boolean firstHitOnly) {
    if (graph == null) {
      return;
    }
    if ((mask & NODES) != 0) {
      // the node painted last (on top) wins
      for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        NodeRealizer r = graph.getRealizer(c.node());
        if (r.isVisible() && r.contains(x, y)) {
          node = c.node();
        }
      }
    }
    if ((mask & (EDGES | BENDS)) != 0) {
      for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
        EdgeRealizer r = graph.getRealizer(c.edge());
        if (!r.isVisible()) {
          continue;
        }
        if ((mask & BENDS) != 0 && bend == null) {
          bend = r.bendHit(x, y);
        }
        if ((mask & EDGES) != 0 && edge == null && r.contains(x, y)) {
          edge = c.edge();
        }
      }
    }
  }

  /** The node hit, or null. */
  public Node getHitNode() {
    return node;
  }

  /** The bend hit, or null. */
  public Bend getHitBend() {
    return bend;
  }

  /** The edge hit, or null. */
  public Edge getHitEdge() {
    return edge;
  }

}
