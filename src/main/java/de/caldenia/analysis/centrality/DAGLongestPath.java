package de.caldenia.analysis.centrality;

import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.f.GraphChecker;
import org.calderio.graphml.f.GraphConnectivity;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Computes the longest path in a DAG for every node.
 * <p>
 * The level of a node is the length of the longest path from a source (a node
 * without incoming edges) to this node. If the graph is not acyclic, every
 * component is first collapsed into a single node.
 * </p>
 */

public class DAGLongestPath extends CentralityAlgorithm {

  @Override
  protected void doCentralityAnalysis() {
    Graph2D graph = network.getGraph2D();

    Map<NodeList, Node> sc2n = new HashMap<NodeList, Node>();

    // When h.a reports false, each component from i.f is replaced by a single helper node before
    // the levels are computed.
    boolean didSC = GraphChecker.isAcyclic(graph);

    // Resources close before the finally block runs, so component members are visible again when
    // their levels are copied there.
    try (ScopedGraphHider h = new ScopedGraphHider(graph)) {
      if (!didSC) {
        NodeList[] weakComp = GraphConnectivity.stronglyConnectedComponents(graph);

        // store for each node its component
        NodeMap n2c = graph.createNodeMap();
        for (int i = 0; i < weakComp.length; i++) {
          NodeCursor nc = weakComp[i].nodes();
          while (nc.ok()) {
            n2c.setInt(nc.node(), i);
            nc.next();
          }
        }

        // hide all edges that have the same source and target component
        EdgeCursor ec = graph.edges();
        while (ec.ok()) {
          Edge edge = ec.edge();
          if (n2c.getInt(edge.source()) == n2c.getInt(edge.target())) {
            h.hide(edge);
          }
          ec.next();
        }

        // create a node per SC and connect them
        for (NodeList sc : weakComp) {
          sc2n.put(sc, graph.createNode());
        }
        for (Edge edge : graph.getEdgeArray()) {
          // Each remaining edge is redrawn between the helper nodes of its endpoints' components.
          graph.createEdge(sc2n.get(weakComp[n2c.getInt(edge.source())]), sc2n.
          get(weakComp[n2c.getInt(edge.target())]));
        }

        // hide all SCs
        for (NodeList sc : weakComp) {
          NodeCursor nc = sc.nodes();
          while (nc.ok()) {
            h.hide(nc.node());
            nc.next();
          }
        }
      }
      Node[] nodes = graph.getNodeArray();
      // The edges are captured after the component hiding, so the restore loops touch only edges
      // hidden by the sort.
      Edge[] edges = graph.getEdgeArray();

      NodeMap levels = graph.createNodeMap();
      ArrayList<Node> result = new ArrayList<Node>();
      Set<Node> noIncoming = new HashSet<Node>();

      for (Node node : nodes) {
        if (node.inDegree() == 0) {
          noIncoming.add(node);
          levels.setInt(node, 0);
        }
      }

      // A node is taken only once all its incoming edges are hidden, so the arbitrary set order
      // does not change the levels.
      while (!noIncoming.isEmpty()) {
        Node n = noIncoming.iterator().next();
        noIncoming.remove(n);
        result.add(n);

        EdgeCursor ec = n.outEdges();
        while (ec.ok()) {
          Edge edge = ec.edge();
          Node target = edge.target();
          if (levels.getInt(target) < levels.getInt(n) + 1) {
            // raise the level of the child node to the level of its
            // parent + 1 if it is not higher yet
            levels.setInt(target, levels.getInt(n) + 1);
          }
          // The edge is hidden on the graph itself rather than through h, which is why it is
          // unhidden explicitly below.
          graph.hide(edge);
          if (target.inDegree() == 0) {
            noIncoming.add(target);
          }
          ec.next();
        }
      }
      // Edges that remain mean a cycle was left, and in that case no node map is written.
      if (graph.edgeCount() != 0) {

        for (Edge edge : edges) {
          if (!graph.contains(edge)) {
            graph.unhide(edge);
          }
        }
      } else {
        // restore the edges hidden by the topological sort
        for (Edge edge : edges) {
          if (!graph.contains(edge)) {
            graph.unhide(edge);
          }
        }
        nodeResult = graph.createNodeMap();
        for (Node node : nodes) {
          // store the level of every node
          nodeResult.set(node, levels.getInt(node));
        }
      }
    } finally {
      if (!didSC) {
        // take care of the component nodes
        for (Map.Entry<NodeList, Node> entry : sc2n.entrySet()) {
          NodeCursor nc = entry.getKey().nodes();
          while (nc.ok()) {
            Node n = nc.node();
            // Every member gets its helper node's level, and the helper node is removed
            // afterwards.
            nodeResult.setInt(n, nodeResult.getInt(entry.getValue()));
            nc.next();
          }
          graph.removeNode(entry.getValue());
        }
      }
    }

  }

  @Override
  public boolean isEdgeLengthEnabled() {
    return false;
  }

  @Override
  public boolean isEdgeStrengthEnabled() {
    return false;
  }

  @Override
  public boolean isAbsoluteValueEnabled() {
    return false;
  }

}
