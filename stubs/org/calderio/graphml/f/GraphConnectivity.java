// Stand-in for the missing graph library: connectivity (components, biconnected and strongly connected components, reachability), written from its callers.
package org.calderio.graphml.f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;

/**
 * Connectivity of graphs. Components are node lists ({@link NodeList}); biconnected components are
 * numbered per edge (self-loops get -1 and belong to none) or given as edge lists ({@link EdgeList}).
 */
public final class GraphConnectivity {

  public GraphConnectivity() {
  }

  /** The connected components (edges used in both directions), in node order of their first node; each lists its nodes in node order. */
  public static NodeList[] connectedComponents(Graph graph) {
    int n = graph.nodeCount();
    boolean[] seen = new boolean[n];
    List<NodeList> result = new ArrayList<>();
    ArrayDeque<Node> queue = new ArrayDeque<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node start = c.node();
      if (seen[start.index()]) {
        continue;
      }
      NodeList comp = new NodeList();
      seen[start.index()] = true;
      queue.add(start);
      while (!queue.isEmpty()) {
        Node v = queue.poll();
        comp.add(v);
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          if (!seen[w.index()]) {
            seen[w.index()] = true;
            queue.add(w);
          }
        }
      }
      comp.sort((x, y) -> ((Node) x).index() - ((Node) y).index());
      result.add(comp);
    }
    return result.toArray(new NodeList[0]);
  }

  public static NodeList[] getComponents(Graph graph) {
    return connectedComponents(graph);
  }

  /** The groups of nodes laid out together: the connected components. */
  public static NodeList[] getNodeGroups(Graph graph) {
    return connectedComponents(graph);
  }

  /** Whether the graph is connected (graphs with at most one node are). */
  public static boolean isConnected(Graph graph) {
    return graph.nodeCount() <= 1 || connectedComponents(graph).length == 1;
  }

  /**
   * Connects the components by new edges, each from the first node of a component to the first
   * node of the next one.
   * @return the new edges
   */
  public static EdgeList makeConnected(Graph graph) {
    NodeList[] comps = connectedComponents(graph);
    EdgeList added = new EdgeList();
    for (int k = 1; k < comps.length; k++) {
      added.add(graph.createEdge(comps[k - 1].firstNode(), comps[k].firstNode()));
    }
    return added;
  }

  /** The edges of each component: per component the edges whose source lies in it. */
  public static EdgeList[] toEdgeLists(Graph graph, NodeList[] components) {
    int[] compOf = new int[graph.nodeCount()];
    EdgeList[] lists = new EdgeList[components.length];
    for (int k = 0; k < components.length; k++) {
      lists[k] = new EdgeList();
      for (NodeCursor c = components[k].nodes(); c.ok(); c.next()) {
        compOf[c.node().index()] = k;
      }
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge x = ec.edge();
      lists[compOf[x.source().index()]].add(x);
    }
    return lists;
  }

  /**
   * Marks the nodes reachable from the source.
   * @param reached filled per node index
   */
  public static void markReachableNodes(Graph graph, Node source, boolean directed, boolean[] reached) {
    java.util.Arrays.fill(reached, 0, graph.nodeCount(), false);
    ArrayDeque<Node> queue = new ArrayDeque<>();
    reached[source.index()] = true;
    queue.add(source);
    while (!queue.isEmpty()) {
      Node v = queue.poll();
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        if (!reached[w.index()]) {
          reached[w.index()] = true;
          queue.add(w);
        }
      }
    }
  }

  /** The strongly connected components (Tarjan). */
  public static NodeList[] stronglyConnectedComponents(Graph graph) {
    int n = graph.nodeCount();
    Node[] byIndex = new Node[n];
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      byIndex[c.node().index()] = c.node();
    }
    int[] pre = new int[n];
    int[] low = new int[n];
    boolean[] onStack = new boolean[n];
    java.util.Arrays.fill(pre, -1);
    ArrayDeque<Node> stack = new ArrayDeque<>();
    ArrayDeque<Node> frames = new ArrayDeque<>();
    ArrayDeque<EdgeCursor> cursors = new ArrayDeque<>();
    List<NodeList> result = new ArrayList<>();
    int time = 0;
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node root = c.node();
      if (pre[root.index()] >= 0) {
        continue;
      }
      pre[root.index()] = low[root.index()] = time++;
      stack.push(root);
      onStack[root.index()] = true;
      frames.push(root);
      cursors.push(root.outEdges());
      while (!frames.isEmpty()) {
        Node v = frames.peek();
        EdgeCursor ec = cursors.peek();
        if (ec.ok()) {
          Node w = ec.edge().target();
          ec.next();
          if (pre[w.index()] < 0) {
            pre[w.index()] = low[w.index()] = time++;
            stack.push(w);
            onStack[w.index()] = true;
            frames.push(w);
            cursors.push(w.outEdges());
          } else if (onStack[w.index()]) {
            low[v.index()] = Math.min(low[v.index()], pre[w.index()]);
          }
        } else {
          frames.pop();
          cursors.pop();
          if (!frames.isEmpty()) {
            Node u = frames.peek();
            low[u.index()] = Math.min(low[u.index()], low[v.index()]);
          }
          if (low[v.index()] == pre[v.index()]) {
            NodeList comp = new NodeList();
            Node w;
            do {
              w = stack.pop();
              onStack[w.index()] = false;
              comp.add(w);
            } while (w != v);
            result.add(comp);
          }
        }
      }
    }
    return result.toArray(new NodeList[0]);
  }

  /** Numbers the biconnected components. @return their number */
  public static int biconnectedComponents(Graph graph, EdgeMap compMap) {
    return biconnected(graph, compMap, null);
  }

  /**
   * Numbers the biconnected components and marks the articulation nodes (cut vertices).
   * @return the number of biconnected components
   */
  public static int biconnectedComponents(Graph graph, EdgeMap compMap, NodeMap articulation) {
    return biconnected(graph, compMap, articulation);
  }

  /** The edges of each biconnected component, from the numbering of {@link #biconnectedComponents(Graph, EdgeMap)}. */
  public static EdgeList[] toEdgeLists(Graph graph, EdgeMap compMap, int count) {
    EdgeList[] lists = new EdgeList[count];
    for (int k = 0; k < count; k++) {
      lists[k] = new EdgeList();
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      int k = compMap.getInt(ec.edge());
      if (k >= 0) {
        lists[k].add(ec.edge());
      }
    }
    return lists;
  }

  /** The biconnected components as edge lists. */
  public static EdgeList[] getBiconnectedComponents(Graph graph) {
    EdgeMap map = graph.createEdgeMap();
    try {
      return toEdgeLists(graph, map, biconnectedComponents(graph, map));
    } finally {
      graph.disposeEdgeMap(map);
    }
  }

  private static int biconnected(Graph graph, EdgeMap compMap, NodeMap articulation) {
    int n = graph.nodeCount();
    int[] pre = new int[n];
    int[] low = new int[n];
    Edge[] parentEdge = new Edge[n];
    java.util.Arrays.fill(pre, -1);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      compMap.setInt(ec.edge(), -1);
    }
    if (articulation != null) {
      for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        articulation.setBool(c.node(), false);
      }
    }
    ArrayDeque<Edge> edgeStack = new ArrayDeque<>();
    ArrayDeque<Node> frames = new ArrayDeque<>();
    ArrayDeque<EdgeCursor> cursors = new ArrayDeque<>();
    int time = 0;
    int count = 0;
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      Node root = c.node();
      if (pre[root.index()] >= 0) {
        continue;
      }
      int rootChildren = 0;
      pre[root.index()] = low[root.index()] = time++;
      frames.push(root);
      cursors.push(root.edges());
      while (!frames.isEmpty()) {
        Node v = frames.peek();
        EdgeCursor ec = cursors.peek();
        if (ec.ok()) {
          Edge x = ec.edge();
          ec.next();
          if (x.isSelfLoop() || x == parentEdge[v.index()]) {
            continue;
          }
          Node w = x.opposite(v);
          if (pre[w.index()] < 0) {
            edgeStack.push(x);
            parentEdge[w.index()] = x;
            pre[w.index()] = low[w.index()] = time++;
            if (v == root) {
              rootChildren++;
            }
            frames.push(w);
            cursors.push(w.edges());
          } else if (pre[w.index()] < pre[v.index()]) {
            edgeStack.push(x);
            low[v.index()] = Math.min(low[v.index()], pre[w.index()]);
          }
        } else {
          frames.pop();
          cursors.pop();
          Edge pe = parentEdge[v.index()];
          if (pe != null) {
            Node u = pe.opposite(v);
            low[u.index()] = Math.min(low[u.index()], low[v.index()]);
            if (low[v.index()] >= pre[u.index()]) {
              Edge y;
              do {
                y = edgeStack.pop();
                compMap.setInt(y, count);
              } while (y != pe);
              count++;
              if (articulation != null && u != root) {
                articulation.setBool(u, true);
              }
            }
          }
        }
      }
      if (articulation != null && rootChildren > 1) {
        articulation.setBool(root, true);
      }
    }
    return count;
  }
}
