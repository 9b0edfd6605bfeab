// Stand-in for the missing graph library: graph hider, written from its callers. It takes nodes
// and edges out of a graph and remembers them, so that they can be put back later.
package org.calderio.graphml.N;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class GraphHider {
  private final Graph graph;
  /** Hidden nodes and edges in the order they were hidden. */
  private final Set<Object> hidden = new LinkedHashSet<Object>();
  private boolean fireEvents = true;

  public GraphHider(Graph graph) {
    this.graph = graph;
  }

  public Graph getGraph() {
    return graph;
  }

  /** Whether hiding and unhiding are reported to the graph listeners (on by default). */
  public void setFireGraphEventsEnabled(boolean enabled) {
    fireEvents = enabled;
  }

  private void remove(Object item) {
    boolean before = graph.isFiringGraphEvents();
    graph.setFiringGraphEvents(before && fireEvents);
    try {
      if (item instanceof Node) {
        graph.removeNode((Node) item);
      } else {
        graph.removeEdge((Edge) item);
      }
    } finally {
      graph.setFiringGraphEvents(before);
    }
  }

  private void reInsert(Object item) {
    boolean before = graph.isFiringGraphEvents();
    graph.setFiringGraphEvents(before && fireEvents);
    try {
      if (item instanceof Node) {
        graph.reInsertNode((Node) item);
      } else {
        graph.reInsertEdge((Edge) item);
      }
    } finally {
      graph.setFiringGraphEvents(before);
    }
  }

  /** Hides the node together with its edges. */
  public void hide(Node node) {
    if (!graph.contains(node)) {
      return;
    }
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
    remove(node);
    hidden.add(node);
  }

  public void hide(Edge edge) {
    if (graph.contains(edge)) {
      remove(edge);
      hidden.add(edge);
    }
  }

  /** Hides the nodes of the list together with their edges. */
  public void hide(NodeList nodes) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /** Hides the edges of the list. */
  public void hide(EdgeList edges) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  /** Hides all edges of the graph. */
  public void hideEdges() {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  /** Hides all self-loops. */
  public void hideSelfLoops() {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        hide(ec.edge());
      }
    }
  }

  /**
   * Hides all but the first edge between any two nodes, whatever their direction, so that each
   * pair of adjacent nodes is joined by one edge.
   */
  public void hideMultipleEdges() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Set<Node> seen = new HashSet<Node>();
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!edge.isSelfLoop() && graph.contains(edge) && !seen.add(edge.opposite(node))) {
          hide(edge);
        }
      }
    }
  }

  /** Hides self-loops and multiple edges, leaving a simple graph. */
  public void simplifyGraph() {
    hideSelfLoops();
    hideMultipleEdges();
  }

  /** Hides all nodes and edges of the graph. */
  public void hideAll() {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /**
   * Puts back everything hidden by this hider: first the nodes, then the edges, each in the order
   * they were hidden.
   */
  public void unhideAll() {
    for (Object item : hidden) {
      if (item instanceof Node && !graph.contains((Node) item)) {
        reInsert(item);
      }
    }
    for (Object item : hidden) {
      if (item instanceof Edge && !graph.contains((Edge) item)) {
        reInsert(item);
      }
    }
    hidden.clear();
  }

  /** Puts back the hidden edge; its end nodes must be in the graph. */
  public void unhideEdge(Edge edge) {
    if (hidden.remove(edge)) {
      reInsert(edge);
    }
  }

  /** Puts back the hidden node and, if asked for, its hidden edges to nodes in the graph. */
  public void unhideNode(Node node, boolean withEdges) {
    if (hidden.remove(node)) {
      reInsert(node);
    }
    if (withEdges) {
      for (Object item : new ArrayList<Object>(hidden)) {
        if (item instanceof Edge) {
          Edge edge = (Edge) item;
          if ((edge.source() == node || edge.target() == node) && graph.contains(edge.source())
              && graph.contains(edge.target())) {
            unhideEdge(edge);
          }
        }
      }
    }
  }

  public void unhideNodes(NodeList nodes, boolean withEdges) {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      unhideNode(nc.node(), withEdges);
    }
  }

  /** Puts the edges of the cursor back into the graph, with their end nodes where these are hidden. */
  public static void unhideSubgraph(Graph graph, EdgeCursor edges) {
    for (; edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      if (!graph.contains(edge.source())) {
        graph.reInsertNode(edge.source());
      }
      if (!graph.contains(edge.target())) {
        graph.reInsertNode(edge.target());
      }
      if (!graph.contains(edge)) {
        graph.reInsertEdge(edge);
      }
    }
  }

  /** Cursor over the edges that are hidden now. */
  public EdgeCursor hiddenEdges() {
    EdgeList list = new EdgeList();
    for (Object item : hidden) {
      if (item instanceof Edge) {
        list.add((Edge) item);
      }
    }
    return list.edges();
  }
}
