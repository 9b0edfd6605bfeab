// Stand-in for the missing graph library: the default node order of the circular layouter, written from its
// callers. Nodes are put in breadth-first order from the first node of each connected part, so that
// neighbours tend to be close on the circle.
package org.calderio.graphml.circular;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.sequencer.NodeSequencer;

public class DefaultNodeSequencer implements NodeSequencer {

  public NodeCursor orderNodes(Graph graph) {
    List<Node> order = new ArrayList<Node>();
    Set<Node> seen = new HashSet<Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node start = nc.node();
      if (!seen.add(start)) {
        continue;
      }
      int first = order.size();
      order.add(start);
      for (int i = first; i < order.size(); i++) {
        for (EdgeCursor ec = order.get(i).edges(); ec.ok(); ec.next()) {
          Node other = ec.edge().opposite(order.get(i));
          if (seen.add(other)) {
            order.add(other);
          }
        }
      }
    }
    return new NodeList(order).nodes();
  }
}
