// Stand-in for the missing graph library: neighborhood layers (breadth first search), written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

/**
 * Breadth first search layers.
 */
public final class Bfs {

  private Bfs() {
  }

  /**
   * The layers around the start nodes (edges used in both directions): layer 0 holds the start
   * nodes, layer k the nodes at distance k. Only reachable nodes appear; there are no empty
   * layers.
   */
  public static NodeList[] getLayers(Graph graph, NodeList start) {
    boolean[] seen = new boolean[graph.nodeCount()];
    List<NodeList> layers = new ArrayList<>();
    NodeList layer = new NodeList();
    for (NodeCursor c = start.nodes(); c.ok(); c.next()) {
      Node v = c.node();
      if (!seen[v.index()]) {
        seen[v.index()] = true;
        layer.add(v);
      }
    }
    while (!layer.isEmpty()) {
      layers.add(layer);
      NodeList next = new NodeList();
      for (NodeCursor c = layer.nodes(); c.ok(); c.next()) {
        Node v = c.node();
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            next.add(w);
          }
        }
      }
      layer = next;
    }
    return layers.toArray(new NodeList[0]);
  }
}
