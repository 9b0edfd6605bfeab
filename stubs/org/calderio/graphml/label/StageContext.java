// Stand-in for the missing graph library: a graph with separately kept node layouts, prepared as a layout graph
// for a stage, written from its callers. A layout graph that supplies its own layouts is used directly; any
// other graph is copied into a plain layout graph, whose node layouts apply() writes back.
package org.calderio.graphml.label;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class StageContext {

  private final NodeLayoutGraph target;
  private final LayoutGraph layoutGraph;
  /** Original node -> node of the copy; null when the graph is used directly. */
  private final Map<Node, Node> copies;

  public StageContext(Graph graph, NodeLayoutGraph nodeLayouts) {
    this.target = nodeLayouts;
    if (graph instanceof LayoutGraph && graph == nodeLayouts) {
      layoutGraph = (LayoutGraph) graph;
      copies = null;
    } else {
      DefaultLayoutGraph copy = new DefaultLayoutGraph();
      copies = new HashMap<Node, Node>();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Node c = copy.createNode();
        copies.put(n, c);
        NodeLayout l = nodeLayouts.getNodeLayout(n);
        copy.setSize(c, l.getWidth(), l.getHeight());
        copy.setLocation(c, l.getX(), l.getY());
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge x = ec.edge();
        copy.createEdge(copies.get(x.source()), copies.get(x.target()));
      }
      layoutGraph = copy;
    }
  }

  /** The layout graph the stage works on. */
  public LayoutGraph getLayoutGraph() {
    return layoutGraph;
  }

  /** The node layouts computed on the layout graph, asked for by original node. */
  public NodeLayoutGraph getResult() {
    if (copies == null) {
      return layoutGraph;
    }
    return new NodeLayoutGraph() {
      public NodeLayout getNodeLayout(Object node) {
        Node c = copies.get(node);
        return c == null ? null : layoutGraph.getNodeLayout(c);
      }
    };
  }

  /** Writes the computed node boxes back into the original node layouts. */
  public void apply() {
    if (copies == null) {
      return;
    }
    for (Map.Entry<Node, Node> entry : copies.entrySet()) {
      NodeLayout from = layoutGraph.getNodeLayout(entry.getValue());
      NodeLayout to = target.getNodeLayout(entry.getKey());
      to.setSize(from.getWidth(), from.getHeight());
      to.setLocation(from.getX(), from.getY());
    }
  }
}
