package de.caldenia.analysis.centrality;

import de.caldenia.util.ScopedGraphHider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.V;
import org.calderio.graphml.f.h;
import org.calderio.graphml.f.i;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;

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
    V graph = network.getGraph2D();

    Map<r, p> sc2n = new HashMap<r, p>();

    // When h.a reports false, each component from i.f is replaced by a single helper node before
    // the levels are computed.
    boolean didSC = h.a(graph);

    // Resources close before the finally block runs, so component members are visible again when
    // their levels are copied there.
    try (ScopedGraphHider h = new ScopedGraphHider(graph)) {
      if (!didSC) {
        r[] weakComp = i.f(graph);

        // store for each node its component
        s n2c = graph.createNodeMap();
        for (int i = 0; i < weakComp.length; i++) {
          q nc = weakComp[i].a();
          while (nc.ok()) {
            n2c.setInt(nc.node(), i);
            nc.next();
          }
        }

        // hide all edges that have the same source and target component
        e ec = graph.edges();
        while (ec.ok()) {
          d edge = ec.edge();
          if (n2c.getInt(edge.c()) == n2c.getInt(edge.d())) {
            h.hide(edge);
          }
          ec.next();
        }

        // create a node per SC and connect them
        for (r sc : weakComp) {
          sc2n.put(sc, graph.createNode());
        }
        for (d edge : graph.getEdgeArray()) {
          // Each remaining edge is redrawn between the helper nodes of its endpoints' components.
          graph.createEdge(sc2n.get(weakComp[n2c.getInt(edge.c())]), sc2n.
          get(weakComp[n2c.getInt(edge.d())]));
        }

        // hide all SCs
        for (r sc : weakComp) {
          q nc = sc.a();
          while (nc.ok()) {
            h.hide(nc.node());
            nc.next();
          }
        }
      }
      p[] nodes = graph.getNodeArray();
      // The edges are captured after the component hiding, so the restore loops touch only edges
      // hidden by the sort.
      d[] edges = graph.getEdgeArray();

      s levels = graph.createNodeMap();
      ArrayList<p> result = new ArrayList<p>();
      Set<p> noIncoming = new HashSet<p>();

      for (p node : nodes) {
        if (node.b() == 0) {
          noIncoming.add(node);
          levels.setInt(node, 0);
        }
      }

      // A node is taken only once all its incoming edges are hidden, so the arbitrary set order
      // does not change the levels.
      while (!noIncoming.isEmpty()) {
        p n = noIncoming.iterator().next();
        noIncoming.remove(n);
        result.add(n);

        e ec = n.l();
        while (ec.ok()) {
          d edge = ec.edge();
          p target = edge.d();
          if (levels.getInt(target) < levels.getInt(n) + 1) {
            // raise the level of the child node to the level of its
            // parent + 1 if it is not higher yet
            levels.setInt(target, levels.getInt(n) + 1);
          }
          // The edge is hidden on the graph itself rather than through h, which is why it is
          // unhidden explicitly below.
          graph.hide(edge);
          if (target.b() == 0) {
            noIncoming.add(target);
          }
          ec.next();
        }
      }
      // Edges that remain mean a cycle was left, and in that case no node map is written.
      if (graph.edgeCount() != 0) {

        for (d edge : edges) {
          if (!graph.contains(edge)) {
            graph.unhide(edge);
          }
        }
      } else {
        // restore the edges hidden by the topological sort
        for (d edge : edges) {
          if (!graph.contains(edge)) {
            graph.unhide(edge);
          }
        }
        nodeResult = graph.createNodeMap();
        for (p node : nodes) {
          // store the level of every node
          nodeResult.set(node, levels.getInt(node));
        }
      }
    } finally {
      if (!didSC) {
        // take care of the component nodes
        for (Map.Entry<r, p> entry : sc2n.entrySet()) {
          q nc = entry.getKey().a();
          while (nc.ok()) {
            p n = nc.node();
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
