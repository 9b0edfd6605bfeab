// Stand-in for the missing graph library: a stage that hides the group nodes (GroupingKeys.GROUP_NODE_KEY) with
// their edges while its core layouter runs and shows them again afterwards, written from its callers.
package org.calderio.graphml.grouping;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.c;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.Q;

public class GroupNodeHider extends AbstractStage {

  private boolean enabled = true;

  public GroupNodeHider() {
  }

  /** Whether group nodes are hidden; when disabled the stage only runs its core layouter. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    c groupNodes = enabled ? graph.getDataProvider(GroupingKeys.GROUP_NODE_KEY) : null;
    if (groupNodes == null) {
      doLayoutCore(graph);
      return;
    }
    List<p> hidden = new ArrayList<p>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      if (groupNodes.getBool(nc.node())) {
        hidden.add(nc.node());
      }
    }
    // edges first, so that they can be put back after their end nodes
    Set<d> edges = new LinkedHashSet<d>();
    for (p n : hidden) {
      for (e ec = n.edges(); ec.ok(); ec.next()) {
        edges.add(ec.edge());
      }
    }
    for (d x : edges) {
      graph.hide(x);
    }
    for (p n : hidden) {
      graph.hide(n);
    }
    try {
      doLayoutCore(graph);
    } finally {
      for (p n : hidden) {
        graph.unhide(n);
      }
      for (d x : edges) {
        graph.unhide(x);
      }
    }
  }
}
