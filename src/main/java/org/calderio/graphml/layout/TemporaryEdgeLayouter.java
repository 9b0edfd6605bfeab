/*
 * Runs a wrapped core layouter on a graph temporarily extended with edges that stand for node
 * references. When the graph has references, canLayout and doLayout each map node ids to nodes and
 * add an edge from every node to the node its reference resolves to. They then call the core
 * layouter and remove exactly those edges afterwards.
 */
package org.calderio.graphml.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Inserts temporary edges from nodes to the nodes they reference
 * while the core layouter runs.
 * The temporary edges are removed after the core layouter finishes.
 */
public class TemporaryEdgeLayouter extends AbstractStage {
  /**
   * Without a core layouter the stage answers true. Otherwise it gives the core layouter's answer
   * for the graph, with the temporary edges added when references exist.
   */
  public boolean canLayout(LayoutGraph graph) {
    boolean canLayout = true;

    if (LayoutSupport.hasNodeReferences(graph)) {
      Layouter coreLayouter = getCoreLayouter();
      if (coreLayouter == null) {
        return canLayout;
      }
      DataProvider keys = graph.getDataProvider(LayoutKeys.NODE_ID_KEY);
      DataProvider refs = graph.getDataProvider(LayoutKeys.REFERENCED_NODE_KEY);

      // If two nodes share an id, the later node in cursor order takes the map entry, so
      // references to that id resolve to it.
      Map keyMap = new HashMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        keyMap.put(keys.get(nc.node()), nc.node());
      }

      ArrayList edges = new ArrayList(graph.nodeCount());
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Object ref = refs.get(n);
        // A null reference, or one whose id matches no node, adds no edge.
        if (ref != null) {
          Node src = (Node) keyMap.get(ref);
          if (src != null) {
            edges.add(graph.createEdge(n, src));
          }
        }
      }

      // canLayout is still true here, so the result is just the core layouter's answer.
      canLayout = canLayout & coreLayouter.canLayout(graph);

      for (int i = 0; i < edges.size(); i++) {
        // Only the edges created above are removed, so the graph's own edges are left as they
        // were.
        graph.removeEdge((Edge) edges.get(i));
      }
      return canLayout;
    }

    Layouter coreLayouter = getCoreLayouter();
    if (coreLayouter != null) {
      return canLayout & coreLayouter.canLayout(graph);
    }
    return canLayout;
  }

  public void doLayout(LayoutGraph graph) {
    if (LayoutSupport.hasNodeReferences(graph)) {
      Layouter coreLayouter = getCoreLayouter();
      if (coreLayouter == null) {
        return;
      }
      DataProvider keys = graph.getDataProvider(LayoutKeys.NODE_ID_KEY);
      DataProvider refs = graph.getDataProvider(LayoutKeys.REFERENCED_NODE_KEY);

      Map keyMap = new HashMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        keyMap.put(keys.get(nc.node()), nc.node());
      }

      ArrayList edges = new ArrayList(graph.nodeCount());
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        Object ref = refs.get(n);
        if (ref != null) {
          Node src = (Node) keyMap.get(ref);
          if (src != null) {
            edges.add(graph.createEdge(n, src));
          }
        }
      }

      // The temporary edges exist only during this call, so the layout takes the references into
      // account while the returned graph no longer contains those edges.
      coreLayouter.doLayout(graph);

      for (int i = 0; i < edges.size(); i++) {
        graph.removeEdge((Edge) edges.get(i));
      }
      return;
    }

    Layouter coreLayouter = getCoreLayouter();
    if (coreLayouter != null) {
      coreLayouter.doLayout(graph);
    }
  }
}
