// Stand-in for the missing graph library: a stage that hides the group nodes (GroupingKeys.GROUP_NODE_KEY) with
// their edges while its core layouter runs and shows them again afterwards, written from its callers.
package org.calderio.graphml.grouping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;

public class GroupNodeHider extends AbstractStage {

  private boolean enabled = true;

  public GroupNodeHider() {
  }

  /** Whether group nodes are hidden; when disabled the stage only runs its core layouter. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider groupNodes = enabled ? graph.getDataProvider(GroupingKeys.GROUP_NODE_KEY) : null;
    if (groupNodes == null) {
      doLayoutCore(graph);
      return;
    }
    List<Node> hidden = new ArrayList<Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (groupNodes.getBool(nc.node())) {
        hidden.add(nc.node());
      }
    }
    // edges first, so that they can be put back after their end nodes
    Set<Edge> edges = new LinkedHashSet<Edge>();
    for (Node n : hidden) {
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        edges.add(ec.edge());
      }
    }
    for (Edge x : edges) {
      graph.hide(x);
    }
    for (Node n : hidden) {
      graph.hide(n);
    }
    try {
      doLayoutCore(graph);
    } finally {
      for (Node n : hidden) {
        graph.unhide(n);
      }
      for (Edge x : edges) {
        graph.unhide(x);
      }
    }
  }
}
