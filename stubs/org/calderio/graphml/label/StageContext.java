// Stand-in for the missing graph library: a graph with separately kept node layouts, prepared as a layout graph
// for a stage, written from its callers. A layout graph that supplies its own layouts is used directly; any
// other graph is copied into a plain layout graph, whose node layouts apply() writes back.
package org.calderio.graphml.label;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

public class StageContext {

  private final NodeLayoutGraph target;
  private final Q layoutGraph;
  /** Original node -> node of the copy; null when the graph is used directly. */
  private final Map<p, p> copies;

  public StageContext(h graph, NodeLayoutGraph nodeLayouts) {
    this.target = nodeLayouts;
    if (graph instanceof Q && graph == nodeLayouts) {
      layoutGraph = (Q) graph;
      copies = null;
    } else {
      v copy = new v();
      copies = new HashMap<p, p>();
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
        p n = nc.node();
        p c = copy.createNode();
        copies.put(n, c);
        ac l = nodeLayouts.getNodeLayout(n);
        copy.setSize(c, l.getWidth(), l.getHeight());
        copy.setLocation(c, l.getX(), l.getY());
      }
      for (e ec = graph.edges(); ec.ok(); ec.next()) {
        d x = ec.edge();
        copy.createEdge(copies.get(x.c()), copies.get(x.d()));
      }
      layoutGraph = copy;
    }
  }

  /** The layout graph the stage works on. */
  public Q getLayoutGraph() {
    return layoutGraph;
  }

  /** The node layouts computed on the layout graph, asked for by original node. */
  public NodeLayoutGraph getResult() {
    if (copies == null) {
      return layoutGraph;
    }
    return new NodeLayoutGraph() {
      public ac getNodeLayout(Object node) {
        p c = copies.get(node);
        return c == null ? null : layoutGraph.getNodeLayout(c);
      }
    };
  }

  /** Writes the computed node boxes back into the original node layouts. */
  public void apply() {
    if (copies == null) {
      return;
    }
    for (Map.Entry<p, p> entry : copies.entrySet()) {
      ac from = layoutGraph.getNodeLayout(entry.getValue());
      ac to = target.getNodeLayout(entry.getKey());
      to.setSize(from.getWidth(), from.getHeight());
      to.setLocation(from.getX(), from.getY());
    }
  }
}
