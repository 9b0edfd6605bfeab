/*
 * Builds an undirected simple copy of a graph and a selector that picks one edge per connected
 * node pair. Each copy node maps back to its original through a data provider on the copy, and
 * forward through a node map on the original. Static maps keep these links until disposeGraph
 * releases both maps and the entries.
 */
package de.caldenia.base;

import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;

public class EdgeSelectorFactory {

  /**
   * The edge map is filled once in the constructor, and isSelected only reads it afterwards.
   */
  public static class UndirectedSimpleSelector implements EdgeSelector {

    protected Graph graph;
    protected EdgeMap selected;

    public UndirectedSimpleSelector(Graph graph) {
      this.graph = graph;
      selected = graph.createEdgeMap();
      NodeMap lastSelectedNode = graph.createNodeMap();
      // For each node v, an in-edge that is already selected marks its other end with v, so v's
      // out-edges back to that node are skipped. Among v's out-edges to the same node, only the
      // first is selected. For edges a→b, a→b and b→a with a visited first, only the first a→b is
      // selected.
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
          if (selected.getBool(ec.edge())) {
            lastSelectedNode.set(ec.edge().opposite(v), v);
          }
        }
        for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
          Node other = ec.edge().opposite(v);
          Object lsn = lastSelectedNode.get(other);
          if (lsn == null || !v.equals(lsn)) {
            selected.setBool(ec.edge(), true);
            lastSelectedNode.set(other, v);
          }
        }
      }
    }

    @Override
    public void dispose() {
      graph.disposeEdgeMap(selected);
      graph = null;
    }

    @Override
    public boolean isSelected(Edge e) {
      return selected.getBool(e);
    }

  }

  /**
   * Data provider key on each copy graph that maps its nodes to the original nodes.
   */
  private static final String KEY = "GTF_COPY";

  /**
   * Keyed by copy graph. The value is the node map on the original that maps original nodes to
   * copy nodes.
   */
  private static HashMap<Graph, NodeMap> graph2NodeMap = new HashMap<Graph, NodeMap>();
  private static HashMap<Graph, Graph> copy2Original =
      new HashMap<Graph, Graph>();

  public static Node getOriginalNode(Node copyNode) {
    return (Node) copyNode.getGraph().getDataProvider(KEY).get(copyNode);
  }

  /**
   * Searches all registered copies for one made from this node's graph. If several exist, HashMap
   * order decides which one is used, and null is returned when there is none.
   */
  public static Node getCopiedNode(Node originalNode) {
    for (Map.Entry<Graph, Graph> entry : copy2Original.entrySet()) {
      if (entry.getValue() == originalNode.getGraph()) {
        return (Node) graph2NodeMap.get(entry.getKey()).get(originalNode);
      }
    }
    return null;
  }

  public static NodeMap getMappingToOriginal(Graph copy) {
    return (NodeMap) copy.getDataProvider(KEY);
  }

  public static NodeMap getMappingToCopy(Graph copy) {
    return graph2NodeMap.get(copy);
  }

  /**
   * Needs a graph that came from createUndirectedSimpleGraph, since its original is looked up in
   * copy2Original.
   */
  public static void disposeGraph(Graph graph) {
    graph.disposeNodeMap(getMappingToOriginal(graph));
    Graph original = copy2Original.get(graph);
    original.disposeNodeMap(getMappingToCopy(graph));
    graph2NodeMap.remove(graph);
    copy2Original.remove(graph);
  }

  public static Graph createUndirectedSimpleGraph(Graph graph) {
    return createUndirectedSimpleGraph(graph, null);
  }

  public static Graph createUndirectedSimpleGraph(Graph graph, EdgeSelector es) {
    Graph copy = new Graph();
    NodeMap originalMap = copy.createNodeMap();
    NodeMap copyMap = graph.createNodeMap();
    copy.addDataProvider(KEY, originalMap);
    // Registration comes before any node is copied, so the lookup methods work as soon as the copy
    // is returned.
    graph2NodeMap.put(copy, copyMap);
    copy2Original.put(copy, graph);

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Node copyV = copy.createNode();
      originalMap.set(copyV, v);
      copyMap.set(v, copyV);
    }

    // Records which copy node last gained an edge to each copy target. This collapses repeated
    // selected out-edges from one source to the same target: two v→w edges yield one copy edge.
    NodeMap scratch = copy.createNodeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node source = nc.node();
      Node copyV = (Node) copyMap.get(source);

      for (EdgeCursor ec = copyV.inEdges(); ec.ok(); ec.next()) {
        scratch.set(ec.edge().opposite(source), copyV);
      }
      for (EdgeCursor ec = source.outEdges(); ec.ok(); ec.next()) {
        // A null selector copies every out-edge; otherwise only the selected ones are copied.
        if (es == null || es.isSelected(ec.edge())) {
          Node target = ec.edge().opposite(source);
          Node copyT = (Node) copyMap.get(target);

          Object in = scratch.get(copyT);
          if (in == null || !copyV.equals(in)) {
            copy.createEdge(copyV, copyT);
            scratch.set(copyT, copyV);
          }
        }
      }
    }
    copy.disposeNodeMap(scratch);

    return copy;
  }
}
