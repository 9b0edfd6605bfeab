// Helper of the stand-in layout stages: copies a set of nodes of a layout graph, with the edges between them and all
// their layouts, into a plain layout graph whose data providers read those of the original, and writes the layouts
// computed there back.
package org.calderio.graphml.label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

class SubgraphCopy {

  final LayoutGraph original;
  final DefaultLayoutGraph copy = new DefaultLayoutGraph();
  final Map<Node, Node> nodes = new LinkedHashMap<Node, Node>();
  final Map<Edge, Edge> edges = new LinkedHashMap<Edge, Edge>();

  SubgraphCopy(LayoutGraph original, Iterable<Node> part) {
    this.original = original;
    for (Node n : part) {
      Node c = copy.createNode();
      nodes.put(n, c);
      copyNode(original.getNodeLayout(n), copy.getNodeLayout(c));
    }
    for (EdgeCursor ec = original.edges(); ec.ok(); ec.next()) {
      Edge x = ec.edge();
      Node s = nodes.get(x.source());
      Node t = nodes.get(x.target());
      if (s != null && t != null) {
        Edge c = copy.createEdge(s, t);
        edges.put(x, c);
        copyEdge(original.getEdgeLayout(x), copy.getEdgeLayout(c));
      }
    }
    shareDataProviders();
  }

  /**
   * Makes every data provider of the original graph readable on the copy: a node or edge of the copy
   * is looked up as its original, the copy itself as the original graph.
   */
  private void shareDataProviders() {
    final Map<Object, Object> originals = new HashMap<Object, Object>();
    for (Map.Entry<Node, Node> entry : nodes.entrySet()) {
      originals.put(entry.getValue(), entry.getKey());
    }
    for (Map.Entry<Edge, Edge> entry : edges.entrySet()) {
      originals.put(entry.getValue(), entry.getKey());
    }
    originals.put(copy, original);
    for (Object key : original.getDataProviderKeys()) {
      final DataProvider provider = original.getDataProvider(key);
      copy.addDataProvider(key, new DataProvider() {
        private Object original(Object item) {
          Object o = originals.get(item);
          return o == null ? item : o;
        }

        public Object get(Object item) {
          return provider.get(original(item));
        }

        public int getInt(Object item) {
          return provider.getInt(original(item));
        }

        public double getDouble(Object item) {
          return provider.getDouble(original(item));
        }

        public boolean getBool(Object item) {
          return provider.getBool(original(item));
        }
      });
    }
  }

  /** All nodes of the graph. */
  static List<Node> allNodes(LayoutGraph graph) {
    List<Node> list = new ArrayList<Node>();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      list.add(nc.node());
    }
    return list;
  }

  void writeBack() {
    for (Map.Entry<Node, Node> entry : nodes.entrySet()) {
      copyNode(copy.getNodeLayout(entry.getValue()), original.getNodeLayout(entry.getKey()));
    }
    for (Map.Entry<Edge, Edge> entry : edges.entrySet()) {
      copyEdge(copy.getEdgeLayout(entry.getValue()), original.getEdgeLayout(entry.getKey()));
    }
  }

  static void copyNode(NodeLayout from, NodeLayout to) {
    to.setSize(from.getWidth(), from.getHeight());
    to.setLocation(from.getX(), from.getY());
  }

  static void copyEdge(EdgeLayout from, EdgeLayout to) {
    to.setSourcePoint(from.getSourcePoint());
    to.setTargetPoint(from.getTargetPoint());
    to.clearPoints();
    for (int i = 0; i < from.pointCount(); i++) {
      Point pt = from.getPoint(i);
      to.addPoint(pt.x, pt.y);
    }
  }
}
