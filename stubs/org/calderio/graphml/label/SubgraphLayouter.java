// Stand-in for the missing graph library: a stage that hands only the marked nodes (data provider Layouter.NODE_SCOPE_KEY, by
// default) and the edges between them to its core layouter; without marks the whole graph is laid out.
// Written from its callers; also reached as label.aq.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;

public class SubgraphLayouter extends AbstractStage {

  private Object subgraphNodesKey = Layouter.NODE_SCOPE_KEY;

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    if (getCoreLayouter() == null) {
      return;
    }
    DataProvider marks = graph.getDataProvider(subgraphNodesKey);
    if (marks == null) {
      doLayoutCore(graph);
      return;
    }
    List<Node> part = new ArrayList<Node>();
    for (Node n : SubgraphCopy.allNodes(graph)) {
      if (marks.getBool(n)) {
        part.add(n);
      }
    }
    SubgraphCopy copy = new SubgraphCopy(graph, part);
    getCoreLayouter().doLayout(copy.copy);
    copy.writeBack();
  }
}
