// Stand-in for the missing graph library: the default node order of the circular layouter, written from its
// callers. Nodes are put in breadth-first order from the first node of each connected part, so that
// neighbours tend to be close on the circle.
package org.calderio.graphml.circular;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.sequencer.NodeSequencer;

public class DefaultNodeSequencer implements NodeSequencer {

  public q orderNodes(h graph) {
    List<p> order = new ArrayList<p>();
    Set<p> seen = new HashSet<p>();
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p start = nc.node();
      if (!seen.add(start)) {
        continue;
      }
      int first = order.size();
      order.add(start);
      for (int i = first; i < order.size(); i++) {
        for (e ec = order.get(i).edges(); ec.ok(); ec.next()) {
          p other = ec.edge().opposite(order.get(i));
          if (seen.add(other)) {
            order.add(other);
          }
        }
      }
    }
    return new r(order).nodes();
  }
}
