// Stand-in for the library's organic (spring embedder) layouter (outside code not in this tree), written from
// its callers: keeps the option setters and puts the nodes in scope on a square grid whose cells are the
// preferred edge length apart (PREFERRED_EDGE_LENGTH_DATA gives it per edge; the largest is taken), at least the
// minimal node distance plus the node size (if node sizes count). Scope 0 moves all nodes; 1 and 2 only those marked in
// NODE_SUBSET_DATA (all if that provider is missing), placed to the right of the others.
package org.calderio.graphml.u;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutTool;
import org.calderio.graphml.label.Layouter;

public class OrganicLayouter implements Layouter {

  /** getBool(node): nodes the layouter may move (scopes 1 and 2). */
  public static final Object NODE_SUBSET_DATA = "org.calderio.graphml.u.i.NODE_SUBSET_DATA";

  /** getInt(edge): preferred length of the edge. */
  public static final Object PREFERRED_EDGE_LENGTH_DATA = "org.calderio.graphml.u.i.PREFERRED_EDGE_LENGTH_DATA";

  private byte scope;
  private double compactness = 0.5;
  private double qualityTimeRatio = 0.6;
  private boolean deterministic = true;
  private double minimalNodeDistance = 10.0;
  private double preferredEdgeLength = 80.0;
  private boolean nodeSizeAware = true;
  private boolean nodeOverlapsAllowed;
  private long maximumDuration = Long.MAX_VALUE;

  public void setScope(byte scope) {
    this.scope = scope;
  }

  public void setCompactness(double compactness) {
    this.compactness = compactness;
  }

  public void setQualityTimeRatio(double qualityTimeRatio) {
    this.qualityTimeRatio = qualityTimeRatio;
  }

  public void setDeterministic(boolean deterministic) {
    this.deterministic = deterministic;
  }

  public void setMinimalNodeDistance(double minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  /** Whether node sizes count for the cell size. */
  public void setNodeSizeAware(boolean nodeSizeAware) {
    this.nodeSizeAware = nodeSizeAware;
  }

  public void setNodeOverlapsAllowed(boolean nodeOverlapsAllowed) {
    this.nodeOverlapsAllowed = nodeOverlapsAllowed;
  }

  public boolean isNodeOverlapsAllowed() {
    return nodeOverlapsAllowed;
  }

  /** Time limit in milliseconds (kept; the grid placement needs no time). */
  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  public void setPreferredEdgeLength(double preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider subset = scope == 0 ? null : graph.getDataProvider(NODE_SUBSET_DATA);
    List<Node> moving = new ArrayList<Node>();
    double size = 0;
    double fixedRight = -Double.MAX_VALUE;
    double fixedTop = Double.MAX_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (subset == null || subset.getBool(n)) {
        moving.add(n);
        if (nodeSizeAware) {
          size = Math.max(size, Math.max(graph.getWidth(n), graph.getHeight(n)));
        }
      } else {
        fixedRight = Math.max(fixedRight, graph.getX(n) + graph.getWidth(n));
        fixedTop = Math.min(fixedTop, graph.getY(n));
      }
    }
    double cell = preferredEdgeLength;
    DataProvider lengths = graph.getDataProvider(PREFERRED_EDGE_LENGTH_DATA);
    if (lengths != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        cell = Math.max(cell, lengths.getInt(ec.edge()));
      }
    }
    cell = Math.max(cell, size + minimalNodeDistance);
    boolean besideFixed = fixedRight > -Double.MAX_VALUE;
    double x = besideFixed ? fixedRight + cell : 0;
    double y = besideFixed ? fixedTop : 0;
    LayoutTool.placeOnGrid(graph, moving, x, y, cell);
  }
}
