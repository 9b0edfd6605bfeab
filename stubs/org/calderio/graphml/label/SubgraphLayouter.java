// Stand-in for the missing graph library: a stage that hands only the marked nodes (data provider X.e_3, by
// default) and the edges between them to its core layouter; without marks the whole graph is laid out.
// Written from its callers; also reached as label.aq.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.c;
import org.calderio.graphml.h.p;

public class SubgraphLayouter extends AbstractStage {

  private Object subgraphNodesKey = X.e_3;

  public boolean canLayout(Q graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(Q graph) {
    if (getCoreLayouter() == null) {
      return;
    }
    c marks = graph.getDataProvider(subgraphNodesKey);
    if (marks == null) {
      doLayoutCore(graph);
      return;
    }
    List<p> part = new ArrayList<p>();
    for (p n : SubgraphCopy.allNodes(graph)) {
      if (marks.getBool(n)) {
        part.add(n);
      }
    }
    SubgraphCopy copy = new SubgraphCopy(graph, part);
    getCoreLayouter().doLayout(copy.copy);
    copy.writeBack();
  }
}
