// Stand-in for the missing graph library: hierarchy manager of a Graph2D: nodes can be group
// nodes (open, their children shown) or folder nodes (closed, their content hidden and the edges
// to the outside replaced by inter edges at the folder); every node has at most one parent group.
// All nodes live in the one graph (the root graph). Written from its callers.
package org.calderio.graphml.Q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.HierarchyGraphFactory;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;

public class HierarchyManager {

  /** Visitor of a traversal of the hierarchy. */
  public interface NodeVisitor {
    void visit(Node node, int depth);
  }

  private final Graph2D graph;
  private final Map<Node, Node> parents = new HashMap<>();
  private final Set<Node> groups = new LinkedHashSet<>();
  private final Set<Node> folders = new LinkedHashSet<>();
  private final Map<Node, Content> hiddenContent = new HashMap<>();
  private final Map<Edge, Edge> interEdges = new LinkedHashMap<>();
  private final List<HierarchyListener> listeners = new ArrayList<>();
  private HierarchyGraphFactory factory = new DefaultHierarchyGraphFactory();
  private InterEdgeConfigurator interEdgeConfigurator;

  /** What a closed folder hides. */
  private static final class Content {
    final List<Node> nodes = new ArrayList<>();
    final List<Edge> edges = new ArrayList<>();
    final List<Edge> interEdges = new ArrayList<>();
  }

  public HierarchyManager(Graph2D graph) {
    this.graph = graph;
    graph.setHierarchyManager(this);
  }

  // ----- kinds of nodes

  /** Whether the node is an (open) group node. */
  public boolean isGroupNode(Node node) {
    return groups.contains(node);
  }

  /** Whether the node is a folder (closed group) node. */
  public boolean isFolderNode(Node node) {
    return folders.contains(node);
  }

  /** Whether the node is neither group nor folder node. */
  public boolean isNormalNode(Node node) {
    return !isGroupNode(node) && !isFolderNode(node);
  }

  /** Whether the graph has group or folder nodes (a removed or hidden one does not count). */
  public boolean containsGroups() {
    return groups.stream().anyMatch(n -> n.getGraph() == graph) || folders.stream().anyMatch(n -> n.getGraph() == graph);
  }

  /** Makes the node a group node. */
  public void convertToGroupNode(Node node) {
    if (!folders.contains(node)) {
      groups.add(node);
      fire("convert", node);
    }
  }

  /** Makes a group node a normal node; its children move to its parent. */
  public void convertToNormalNode(Node node) {
    if (isFolderNode(node)) {
      openFolder(node);
    }
    if (groups.remove(node)) {
      Node parent = parents.get(node);
      for (Node child : childList(node)) {
        setParent(child, parent);
      }
      fire("convert", node);
    }
  }

  // ----- parents and children

  /**
   * The parent group of the node, or null at top level. A group node removed from the graph (as
   * ungrouping does) or hidden leaves its children at top level; the link comes back with it.
   */
  public Node getParentNode(Node node) {
    Node parent = parents.get(node);
    return parent != null && parent.getGraph() == graph ? parent : null;
  }

  /** Cursor over the children of a group or folder node (also those a closed folder hides). */
  public NodeCursor getChildren(Node node) {
    return new NodeList(childList(node)).nodes();
  }

  /** Children in graph order, then the ones hidden in closed folders. */
  private List<Node> childList(Node node) {
    List<Node> l = new ArrayList<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (parents.get(c.node()) == node) {
        l.add(c.node());
      }
    }
    for (Content content : hiddenContent.values()) {
      for (Node n : content.nodes) {
        if (parents.get(n) == node && !l.contains(n)) {
          l.add(n);
        }
      }
    }
    return l;
  }

  /** Sets the parent group of the node (null: top level). */
  public void setParentNode(Node node, Node parent) {
    setParent(node, parent);
  }

  /** Sets the parent group of all nodes of the list. */
  public void setParentNode(NodeList nodes, Node parent) {
    for (Object n : nodes) {
      setParent((Node) n, parent);
    }
  }

  private void setParent(Node node, Node parent) {
    if (parent == node || (parent != null && isAncestor(node, parent))) {
      throw new IllegalArgumentException("a node can not be put into itself or its descendants");
    }
    if (parent != null && !folders.contains(parent)) {
      groups.add(parent);
    }
    Node old = parent == null ? parents.remove(node) : parents.put(node, parent);
    // open groups fit themselves around their (new) content
    fitGroup(parent);
    if (old != parent) {
      fitGroup(old);
    }
    fire("parent", node);
  }

  private void fitGroup(Node group) {
    if (group != null && graph.contains(group) && graph.getRealizer(group) instanceof GroupNodeRealizer) {
      ((GroupNodeRealizer) graph.getRealizer(group)).updateAutoSizeBounds();
    }
  }

  /** Whether ancestor is a (proper) ancestor of node. */
  public boolean isAncestor(Node ancestor, Node node) {
    for (Node a = parents.get(node); a != null; a = parents.get(a)) {
      if (a == ancestor) {
        return true;
      }
    }
    return false;
  }

  /** Number of group nodes above the node. */
  public int getLocalGroupDepth(Node node) {
    int depth = 0;
    for (Node a = parents.get(node); a != null; a = parents.get(a)) {
      depth++;
    }
    return depth;
  }

  /** The nearest common ancestor group of the nodes, or null (top level). */
  public Node getNearestCommonAncestor(NodeList nodes) {
    if (nodes.isEmpty()) {
      return null;
    }
    List<Node> path = ancestors((Node) nodes.get(0));
    for (Object n : nodes) {
      List<Node> other = ancestors((Node) n);
      path.retainAll(other);
    }
    return path.isEmpty() ? null : path.get(0);
  }

  private List<Node> ancestors(Node node) {
    List<Node> l = new ArrayList<>();
    for (Node a = parents.get(node); a != null; a = parents.get(a)) {
      l.add(a);
    }
    return l;
  }

  /** Path from the top level to the node: its ancestors (outermost first) and the node. */
  public Object[] getTreePath(Object node) {
    List<Object> l = new ArrayList<>();
    if (node instanceof Node) {
      l.addAll(ancestors((Node) node));
      java.util.Collections.reverse(l);
    }
    l.add(node);
    return l.toArray();
  }

  // ----- creating and removing groups

  /** Creates a group node inside the given parent group (null: top level). */
  public Node createGroupNode(Node parent) {
    NodeRealizer proto = factory instanceof DefaultHierarchyGraphFactory ? ((DefaultHierarchyGraphFactory) factory).getDefaultGroupNodeRealizer() : new GroupNodeRealizer();
    Node g = graph.createNode(proto.createCopy());
    groups.add(g);
    if (parent != null) {
      setParent(g, parent);
    }
    fire("group", g);
    return g;
  }

  /** Creates a group node at top level of the graph. */
  public Node createGroupNode(Graph g) {
    return createGroupNode((Node) null);
  }

  /** Puts the nodes into the group node. */
  public void groupNodes(NodeList nodes, Node group) {
    groups.add(group);
    setParentNode(nodes, group);
  }

  /** Moves the nodes out of their groups to the parent of their group. */
  public void ungroupNodes(NodeList nodes) {
    for (Object o : nodes) {
      Node n = (Node) o;
      Node parent = parents.get(n);
      setParent(n, parent == null ? null : parents.get(parent));
    }
  }

  /** Removes a group node; its children move to its parent. */
  public void removeGroupNode(Node group) {
    convertToNormalNode(group);
    parents.remove(group);
    graph.removeNode(group);
  }

  /** Creates an edge between two nodes. */
  public Edge createEdge(Node source, Node target) {
    return graph.createEdge(source, target);
  }

  // ----- closing and opening

  /** Closes a group node: its content is hidden, edges to the outside end at the folder. */
  public void closeGroup(Node group) {
    if (!groups.contains(group)) {
      return;
    }
    Content content = new Content();
    Set<Node> inside = new HashSet<>();
    for (NodeCursor c = graph.nodes(); c.ok(); c.next()) {
      if (isAncestor(group, c.node())) {
        inside.add(c.node());
        content.nodes.add(c.node());
      }
    }
    graph.firePreEvent();
    try {
      for (EdgeCursor c = graph.edges(); c.ok(); c.next()) {
        Edge x = c.edge();
        boolean in1 = inside.contains(x.source());
        boolean in2 = inside.contains(x.target());
        if (!in1 && !in2) {
          continue;
        }
        content.edges.add(x);
        Node s = in1 ? group : x.source();
        Node t = in2 ? group : x.target();
        if (s == group && t == group) {
          continue;
        }
        Edge ie = graph.createEdge(s, t, graph.getRealizer(x).createCopy());
        interEdges.put(ie, real(x));
        content.interEdges.add(ie);
        if (interEdgeConfigurator != null) {
          interEdgeConfigurator.configure(graph, ie, x);
        }
      }
      for (Edge x : content.edges) {
        graph.removeEdge(x);
      }
      for (Node n : content.nodes) {
        graph.removeNode(n);
      }
      groups.remove(group);
      folders.add(group);
      hiddenContent.put(group, content);
    } finally {
      graph.firePostEvent();
    }
    fire("close", group);
  }

  /** Opens a folder node: its content is shown again, its inter edges are removed. */
  public void openFolder(Node folder) {
    if (!folders.contains(folder)) {
      return;
    }
    Content content = hiddenContent.remove(folder);
    graph.firePreEvent();
    try {
      if (content != null) {
        for (Edge ie : content.interEdges) {
          interEdges.remove(ie);
          if (graph.contains(ie)) {
            graph.removeEdge(ie);
          }
        }
        for (Node n : content.nodes) {
          if (!graph.contains(n)) {
            graph.reInsertNode(n);
          }
        }
        for (Edge x : content.edges) {
          if (!graph.contains(x) && graph.contains(x.source()) && graph.contains(x.target())) {
            graph.reInsertEdge(x);
          }
        }
      }
      folders.remove(folder);
      groups.add(folder);
    } finally {
      graph.firePostEvent();
    }
    fire("open", folder);
  }

  /**
   * The folder nodes in the graph; recursive: also those hidden in closed folders, outer folders
   * before the folders inside them.
   */
  public NodeList getFolderNodes(Graph2D g, boolean recursive) {
    NodeList l = new NodeList();
    if (recursive) {
      for (Iterator<Node> it = preTraversal(); it.hasNext();) {
        Node n = it.next();
        if (folders.contains(n)) {
          l.add(n);
        }
      }
      return l;
    }
    for (NodeCursor c = g.nodes(); c.ok(); c.next()) {
      if (folders.contains(c.node())) {
        l.add(c.node());
      }
    }
    return l;
  }

  // ----- inter edges

  /** Whether the edge stands for an edge hidden in a folder. */
  public boolean isFolderInterEdge(Edge edge) {
    return interEdges.containsKey(edge);
  }

  private Edge real(Edge edge) {
    Edge r = interEdges.get(edge);
    return r == null ? edge : real(r);
  }

  /** Source of the real edge the edge stands for. */
  public Node getHiddenEdgeSource(Edge edge) {
    return real(edge).source();
  }

  /** Target of the real edge the edge stands for. */
  public Node getHiddenEdgeTarget(Edge edge) {
    return real(edge).target();
  }

  public void setInterEdgeConfigurator(InterEdgeConfigurator configurator) {
    interEdgeConfigurator = configurator;
  }

  // ----- graphs (all nodes live in the root graph)

  public Graph getRootGraph() {
    return graph;
  }

  public boolean contains(Graph g) {
    return g == graph;
  }

  public boolean isRootGraph(Graph g) {
    return g == graph;
  }

  /** The graph containing the given graph: none for the root graph. */
  public Graph getParentGraph(Graph g) {
    return null;
  }

  public Graph getNearestCommonAncestor(Graph g1, Graph g2) {
    return graph;
  }

  /** The node standing for the node in the graph: itself, or the closed folder hiding it. */
  public Node getRepresentative(Node node, Graph g) {
    Node rep = node;
    for (Node a = parents.get(node); a != null; a = parents.get(a)) {
      if (folders.contains(a)) {
        rep = a;
      }
    }
    return rep;
  }

  // ----- traversals

  public Iterator<Node> preTraversal() {
    List<Node> l = new ArrayList<>();
    for (Node root : childList(null)) {
      pre(root, l);
    }
    return l.iterator();
  }

  public Iterator<Node> preTraversal(Node node) {
    List<Node> l = new ArrayList<>();
    pre(node, l);
    return l.iterator();
  }

  public Iterator<Node> postTraversal() {
    List<Node> l = new ArrayList<>();
    for (Node root : childList(null)) {
      post(root, l);
    }
    return l.iterator();
  }

  public Iterator<Node> postTraversal(Node node) {
    List<Node> l = new ArrayList<>();
    post(node, l);
    return l.iterator();
  }

  private void pre(Node n, List<Node> l) {
    l.add(n);
    for (Node c : childList(n)) {
      pre(c, l);
    }
  }

  private void post(Node n, List<Node> l) {
    for (Node c : childList(n)) {
      post(c, l);
    }
    l.add(n);
  }

  public void preTraverse(NodeVisitor visitor) {
    for (Iterator<Node> it = preTraversal(); it.hasNext();) {
      Node n = it.next();
      visitor.visit(n, getLocalGroupDepth(n));
    }
  }

  public void preTraverse(Node node, NodeVisitor visitor) {
    for (Iterator<Node> it = preTraversal(node); it.hasNext();) {
      Node n = it.next();
      visitor.visit(n, getLocalGroupDepth(n));
    }
  }

  public void postTraverse(NodeVisitor visitor) {
    for (Iterator<Node> it = postTraversal(); it.hasNext();) {
      Node n = it.next();
      visitor.visit(n, getLocalGroupDepth(n));
    }
  }

  public void postTraverse(Node node, NodeVisitor visitor) {
    for (Iterator<Node> it = postTraversal(node); it.hasNext();) {
      Node n = it.next();
      visitor.visit(n, getLocalGroupDepth(n));
    }
  }

  // ----- order

  public void moveToFirst(Node node) {
    graph.moveToFirst(node);
  }

  public void moveToLast(Node node) {
    graph.moveToLast(node);
  }

  // ----- data providers

  /** Node id provider: a stable id ("n" + index in the traversal order) per node. */
  public DataProvider getNodeIdDataProvider() {
    return new Provider() {
      public Object get(Object key) {
        return key instanceof Node ? "n" + ((Node) key).index() : null;
      }
    };
  }

  /** Parent node id provider: the id of the parent group, or null. */
  public DataProvider getParentNodeIdDataProvider() {
    return new Provider() {
      public Object get(Object key) {
        Node parent = key instanceof Node ? parents.get(key) : null;
        return parent == null ? null : "n" + parent.index();
      }
    };
  }

  /** Group node provider: true for group and folder nodes. */
  public DataProvider getGroupNodeDataProvider() {
    return new Provider() {
      public Object get(Object key) {
        return Boolean.valueOf(groups.contains(key) || folders.contains(key));
      }
    };
  }

  private abstract static class Provider implements DataProvider {
    public int getInt(Object key) {
      Object v = get(key);
      return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double getDouble(Object key) {
      Object v = get(key);
      return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    public boolean getBool(Object key) {
      return Boolean.TRUE.equals(get(key));
    }
  }

  // ----- readable names

  /** The hierarchy manager of the graph, or null. */
  public static HierarchyManager getHierarchyManager(Graph2D g) {
    return g == null ? null : g.getHierarchyManager();
  }

  /** The graph holding the content of a group or folder node (all nodes live in the root graph). */
  public Graph getInnerGraph(Node node) {
    return graph;
  }

  /** The node standing for a graph inside the hierarchy: none, the root graph holds everything. */
  public Node getAnchorNode(Graph g) {
    return null;
  }

  /** Creates an empty folder node at top level. */
  public Node createFolderNode(Graph g) {
    Node n = createGroupNode((Node) null);
    convertToFolderNode(n);
    return n;
  }

  /** Makes the node a folder node (closing it if it is an open group). */
  public void convertToFolderNode(Node node) {
    if (groups.contains(node)) {
      closeGroup(node);
    } else if (!folders.contains(node)) {
      folders.add(node);
      hiddenContent.put(node, new Content());
      NodeRealizer r = graph.getRealizer(node);
      if (r instanceof GroupNodeRealizer) {
        ((GroupNodeRealizer) r).setGroupClosed(true);
      }
      fire("convert", node);
    }
  }

  /** Records that the edge stands for an edge between source and target hidden in a folder. */
  public void registerInterEdge(Edge edge, Node source, Node target) {
    interEdgeEnds.put(edge, new Node[] {source, target});
  }

  private final Map<Edge, Node[]> interEdgeEnds = new HashMap<>();

  public boolean isInterEdge(Edge edge) {
    return isFolderInterEdge(edge) || interEdgeEnds.containsKey(edge);
  }

  public Node getRealSource(Edge edge) {
    Node[] ends = interEdgeEnds.get(edge);
    return ends != null ? ends[0] : getHiddenEdgeSource(edge);
  }

  public Node getRealTarget(Edge edge) {
    Node[] ends = interEdgeEnds.get(edge);
    return ends != null ? ends[1] : getHiddenEdgeTarget(edge);
  }

  // ----- factory, listeners

  public HierarchyGraphFactory getGraphFactory() {
    return factory;
  }

  public void setGraphFactory(HierarchyGraphFactory f) {
    factory = f;
  }

  public void addHierarchyListener(HierarchyListener l) {
    listeners.add(l);
  }

  public void removeHierarchyListener(HierarchyListener l) {
    listeners.remove(l);
  }

  private void fire(String kind, Node node) {
    for (HierarchyListener l : new ArrayList<>(listeners)) {
      l.hierarchyChanged(kind, node);
    }
  }

  /** Detaches the manager from its graph. */
  public void dispose() {
    if (graph.getHierarchyManager() == this) {
      graph.setHierarchyManager(null);
    }
    listeners.clear();
  }
}
