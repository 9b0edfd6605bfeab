// Stand-in for the missing graph library: graph hider, written from its callers. It takes nodes
// and edges out of a graph and remembers them, so that they can be put back later.
package org.calderio.graphml.N;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

public class u {
  private final h graph;
  /** Hidden nodes and edges in the order they were hidden. */
  private final Set<Object> hidden = new LinkedHashSet<Object>();
  private boolean fireEvents = true;

  public u(h graph) {
    this.graph = graph;
  }

  public h getGraph() {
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
      if (item instanceof p) {
        graph.removeNode((p) item);
      } else {
        graph.removeEdge((d) item);
      }
    } finally {
      graph.setFiringGraphEvents(before);
    }
  }

  private void reInsert(Object item) {
    boolean before = graph.isFiringGraphEvents();
    graph.setFiringGraphEvents(before && fireEvents);
    try {
      if (item instanceof p) {
        graph.reInsertNode((p) item);
      } else {
        graph.reInsertEdge((d) item);
      }
    } finally {
      graph.setFiringGraphEvents(before);
    }
  }

  /** Hides the node together with its edges. */
  public void hide(p node) {
    if (!graph.contains(node)) {
      return;
    }
    for (e ec = node.j(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
    remove(node);
    hidden.add(node);
  }

  public void hide(d edge) {
    if (graph.contains(edge)) {
      remove(edge);
      hidden.add(edge);
    }
  }

  /** Hides the nodes of the list together with their edges. */
  public void hide(r nodes) {
    for (q nc = nodes.a(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /** Hides the edges of the list. */
  public void hide(org.calderio.graphml.h.f edges) {
    for (e ec = edges.a(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  /** Hides all edges of the graph. */
  public void hideEdges() {
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      hide(ec.edge());
    }
  }

  /** Hides all self-loops. */
  public void hideSelfLoops() {
    for (e ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().e()) {
        hide(ec.edge());
      }
    }
  }

  /**
   * Hides all but the first edge between any two nodes, whatever their direction, so that each
   * pair of adjacent nodes is joined by one edge.
   */
  public void hideMultipleEdges() {
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      p node = nc.node();
      Set<p> seen = new HashSet<p>();
      for (e ec = node.j(); ec.ok(); ec.next()) {
        d edge = ec.edge();
        if (!edge.e() && graph.contains(edge) && !seen.add(edge.a(node))) {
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
    for (q nc = graph.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
    }
  }

  /**
   * Puts back everything hidden by this hider: first the nodes, then the edges, each in the order
   * they were hidden.
   */
  public void unhideAll() {
    for (Object item : hidden) {
      if (item instanceof p && !graph.contains((p) item)) {
        reInsert(item);
      }
    }
    for (Object item : hidden) {
      if (item instanceof d && !graph.contains((d) item)) {
        reInsert(item);
      }
    }
    hidden.clear();
  }

  /** Puts back the hidden edge; its end nodes must be in the graph. */
  public void unhideEdge(d edge) {
    if (hidden.remove(edge)) {
      reInsert(edge);
    }
  }

  /** Puts back the hidden node and, if asked for, its hidden edges to nodes in the graph. */
  public void unhideNode(p node, boolean withEdges) {
    if (hidden.remove(node)) {
      reInsert(node);
    }
    if (withEdges) {
      for (Object item : new ArrayList<Object>(hidden)) {
        if (item instanceof d) {
          d edge = (d) item;
          if ((edge.c() == node || edge.d() == node) && graph.contains(edge.c())
              && graph.contains(edge.d())) {
            unhideEdge(edge);
          }
        }
      }
    }
  }

  public void unhideNodes(r nodes, boolean withEdges) {
    for (q nc = nodes.a(); nc.ok(); nc.next()) {
      unhideNode(nc.node(), withEdges);
    }
  }

  /** Puts the edges of the cursor back into the graph, with their end nodes where these are hidden. */
  public static void unhideSubgraph(h graph, e edges) {
    for (; edges.ok(); edges.next()) {
      d edge = edges.edge();
      if (!graph.contains(edge.c())) {
        graph.reInsertNode(edge.c());
      }
      if (!graph.contains(edge.d())) {
        graph.reInsertNode(edge.d());
      }
      if (!graph.contains(edge)) {
        graph.reInsertEdge(edge);
      }
    }
  }

  /** Cursor over the edges that are hidden now. */
  public e hiddenEdges() {
    org.calderio.graphml.h.f list = new org.calderio.graphml.h.f();
    for (Object item : hidden) {
      if (item instanceof d) {
        list.add((d) item);
      }
    }
    return list.a();
  }
}
