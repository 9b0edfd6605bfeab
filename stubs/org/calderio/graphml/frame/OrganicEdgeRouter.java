// Stand-in for the library's organic edge router (outside code not in this tree): a plain router that draws each
// edge as a straight line between the node centres and detours with one bend around the first node the line
// would cross; with usingBends, an edge that needs no detour keeps its existing bends. Only the edges marked in ROUTE_EDGE_DPKEY are routed when that provider is
// set. Without routing all edges, only edges whose straight line crosses a node are
// changed. Written from its callers.
package org.calderio.graphml.frame;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.stage.SpacingStage;

public class OrganicEdgeRouter implements Layouter {

  /** Data provider key: marks (getBool) the edges to route. */
  public static final Object ROUTE_EDGE_DPKEY = "org.calderio.graphml.frame.OrganicEdgeRouter.ROUTE_EDGE_DPKEY";

  private boolean usingBends = true;
  private boolean routingAll = true;
  private double minimalDistance = 10.0;

  public void setUsingBends(boolean usingBends) {
    this.usingBends = usingBends;
  }

  /** Whether all edges are routed (true) or only those whose straight line crosses a node (false). */
  public void setRoutingAll(boolean routingAll) {
    this.routingAll = routingAll;
  }

  public void setMinimalDistance(double minimalDistance) {
    this.minimalDistance = minimalDistance;
  }

  /** A stage that keeps the minimal distance around the nodes while its core runs. */
  public LayoutStage createNodeEnlargementStage() {
    return new SpacingStage(minimalDistance);
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider marked = graph.getDataProvider(ROUTE_EDGE_DPKEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (edge.isSelfLoop() || (marked != null && !marked.getBool(edge))) {
        continue;
      }
      Point bend = detour(graph, edge);
      if ((!routingAll || usingBends) && bend == null) {
        continue;
      }
      EdgeLayout l = graph.getEdgeLayout(edge);
      l.setSourcePoint(Point.ORIGIN);
      l.setTargetPoint(Point.ORIGIN);
      l.clearPoints();
      if (bend != null) {
        l.addPoint(bend.x, bend.y);
      }
    }
  }

  /** A bend beside the first node crossed by the straight line, or null if none is crossed. */
  private Point detour(LayoutGraph graph, Edge edge) {
    Point a = graph.getCenter(edge.source());
    Point b = graph.getCenter(edge.target());
    double len = a.distanceTo(b);
    if (len == 0) {
      return null;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n == edge.source() || n == edge.target()) {
        continue;
      }
      double half = Math.max(graph.getWidth(n), graph.getHeight(n)) / 2 + minimalDistance;
      Point center = graph.getCenter(n);
      // distance of the centre from the segment
      double t = ((center.x - a.x) * (b.x - a.x) + (center.y - a.y) * (b.y - a.y)) / (len * len);
      if (t <= 0 || t >= 1) {
        continue;
      }
      double px = a.x + t * (b.x - a.x);
      double py = a.y + t * (b.y - a.y);
      double dist = center.distanceTo(px, py);
      if (dist < half) {
        double nx = px - center.x;
        double ny = py - center.y;
        if (dist == 0) {
          nx = -(b.y - a.y) / len;
          ny = (b.x - a.x) / len;
          dist = 1;
        }
        return new Point(center.x + nx / dist * half, center.y + ny / dist * half);
      }
    }
    return null;
  }
}
