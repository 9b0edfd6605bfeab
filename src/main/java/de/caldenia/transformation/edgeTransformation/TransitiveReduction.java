package de.caldenia.transformation.edgeTransformation;

import de.caldenia.transformation.TransformationAlgorithm;
import de.caldenia.util.ScopedGraphHider;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphChecker;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.f.Transitivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

public class TransitiveReduction extends TransformationAlgorithm {

  @Override
  protected void doTransformation() {
    Graph2D graph2d = network.getGraph2D();
    // early out: the reduction is applied to the graph directly
    if (GraphChecker.isAcyclic(graph2d)) {
      Transitivity.removeTransitiveEdges(graph2d);
      return;
    }

    // components[i] holds the nodes with index i in originalComponentMap.
    NodeList[] components = GraphConnectivity.stronglyConnectedComponents(graph2d);

    NodeMap originalComponentMap = graph2d.createNodeMap();
    for (int i = 0; i < components.length; ++i) {
      NodeList component = components[i];
      NodeCursor vc = component.nodes();
      while (vc.ok()) {
        originalComponentMap.setInt(vc.node(), i);
        vc.next();
      }
    }

    Map<Edge, Edge> newEdgeMap = new HashMap<Edge, Edge>();
    Map<NodeList, Node> newNodeMap = new HashMap<NodeList, Node>();
    // try-with-resources closes gh before the finally block runs, so the hidden originals are back
    // before the cleanup.
    try (ScopedGraphHider gh = new ScopedGraphHider(graph2d)) {
      // hide all edges within the same component
      for (EdgeCursor ec = graph2d.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (originalComponentMap.getInt(e.source()) == originalComponentMap.getInt(e.target())) {
          gh.hide(e);
        }
      }

      // create one node per component
      for (NodeList component : components) {
        Node v = graph2d.createNode();
        newNodeMap.put(component, v);
      }

      // recreate the remaining edges between the newly created nodes
      for (Edge e : graph2d.getEdgeArray()) {
        // Several original edges between the same two components become parallel edges.
        Edge newEdge = graph2d.createEdge(newNodeMap.get(components[originalComponentMap.getInt(e.source())]),
            newNodeMap.get(components[originalComponentMap.getInt(e.target())]));
        newEdgeMap.put(e, newEdge);
      }
      // hide the original nodes, so that only the component nodes remain
      for (NodeList component : components) {
        NodeCursor cur = component.nodes();
        while (cur.ok()) {
          gh.hide(cur.node());
          cur.next();
        }
        // gh will restore the hidden node and edges when it is closed.
      }
      Transitivity.removeTransitiveEdges(graph2d);
    } finally {
      // return the graph into its original state.
      for (Map.Entry<Edge, Edge> edgeEntry : newEdgeMap.entrySet()) {
        // An original edge is removed when its replacement is no longer in the graph.
        if (!graph2d.contains(edgeEntry.getValue())) {
          graph2d.removeEdge(edgeEntry.getKey());
        }
      }
      for (Map.Entry<NodeList, Node> nodeEntry : newNodeMap.entrySet()) {
        // The component nodes are always removed, even if an exception was thrown.
        graph2d.removeNode(nodeEntry.getValue());
      }
    }
  }

}
