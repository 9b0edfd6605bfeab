/*
 * Encodes one edge through its delegate, and also records the edge for the hierarchy encoder when
 * the graph's hierarchy manager marks it as an inter-edge, so the hierarchy encoder can write it
 * later as its own section.
 */
package org.calderio.graphml.codec;

import java.io.IOException;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;

public class EdgeEncoder2 implements Encoder {
  private Encoder delegate;
  private HierarchyEncoder hierarchy;

  public EdgeEncoder2(Encoder delegate, HierarchyEncoder hierarchy) {
    this.delegate = delegate;
    this.hierarchy = hierarchy;
  }

  public void encode(Object item, GmlWriter out) throws IOException {
    Edge e = (Edge) item;
    Graph2D g = (Graph2D) e.getGraph();
    HierarchyManager hlp = HierarchyManager.getHierarchyManager(g);
    // Both paths are built relative to g, for example "2:4" for node 4 inside the folder node 2.
    // The edge index is written as the edge's "id" and is also stored in the InterEdge next to the
    // two paths.
    if (hlp != null && hlp.isInterEdge(e)) {
      String sourceNid = hierarchy.buildPath(g, hlp.getRealSource(e), hlp);
      String targetNid = hierarchy.buildPath(g, hlp.getRealTarget(e), hlp);

      int id = e.index();
      InterEdge ie = new InterEdge(sourceNid, targetNid, id);
      out.addAttribute("id", id);
      hierarchy.getInterEdges().add(ie);
    }
    // The delegate runs for every edge, so an inter-edge still gets its normal edge output, after
    // the id attribute.
    if (delegate != null) {
      delegate.encode(e, out);
    }    
  }
}
