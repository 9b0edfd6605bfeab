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

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;

public class p {

  /** Visitor of a traversal of the hierarchy. */
  public interface b {
    void visit(org.calderio.graphml.h.p node, int depth);
  }

  private final V graph;
  private final Map<org.calderio.graphml.h.p, org.calderio.graphml.h.p> parents = new HashMap<>();
  private final Set<org.calderio.graphml.h.p> groups = new LinkedHashSet<>();
  private final Set<org.calderio.graphml.h.p> folders = new LinkedHashSet<>();
  private final Map<org.calderio.graphml.h.p, Content> hiddenContent = new HashMap<>();
  private final Map<d, d> interEdges = new LinkedHashMap<>();
  private final List<o> listeners = new ArrayList<>();
  private org.calderio.graphml.h.l factory = new c();
  private s interEdgeConfigurator;

  /** What a closed folder hides. */
  private static final class Content {
    final List<org.calderio.graphml.h.p> nodes = new ArrayList<>();
    final List<d> edges = new ArrayList<>();
    final List<d> interEdges = new ArrayList<>();
  }

  public p(V graph) {
    this.graph = graph;
    graph.setHierarchyManager(this);
  }

  // ----- kinds of nodes

  /** Whether the node is an (open) group node. */
  public boolean l(org.calderio.graphml.h.p node) {
    return groups.contains(node);
  }

  /** Whether the node is a folder (closed group) node. */
  public boolean k(org.calderio.graphml.h.p node) {
    return folders.contains(node);
  }

  /** Whether the node is neither group nor folder node. */
  public boolean m(org.calderio.graphml.h.p node) {
    return !l(node) && !k(node);
  }

  public boolean isGroupNode(org.calderio.graphml.h.p node) {
    return l(node);
  }

  public boolean isFolderNode(org.calderio.graphml.h.p node) {
    return k(node);
  }

  /** Whether the graph has group or folder nodes (a removed or hidden one does not count). */
  public boolean i() {
    return groups.stream().anyMatch(n -> n.getGraph() == graph) || folders.stream().anyMatch(n -> n.getGraph() == graph);
  }

  /** Makes the node a group node. */
  public void d(org.calderio.graphml.h.p node) {
    if (!folders.contains(node)) {
      groups.add(node);
      fire("convert", node);
    }
  }

  public void convertToGroupNode(org.calderio.graphml.h.p node) {
    d(node);
  }

  /** Makes a group node a normal node; its children move to its parent. */
  public void h(org.calderio.graphml.h.p node) {
    if (k(node)) {
      g(node);
    }
    if (groups.remove(node)) {
      org.calderio.graphml.h.p parent = parents.get(node);
      for (org.calderio.graphml.h.p child : childList(node)) {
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
  public org.calderio.graphml.h.p o(org.calderio.graphml.h.p node) {
    org.calderio.graphml.h.p parent = parents.get(node);
    return parent != null && parent.getGraph() == graph ? parent : null;
  }

  public org.calderio.graphml.h.p getParentNode(org.calderio.graphml.h.p node) {
    return o(node);
  }

  /** Cursor over the children of a group or folder node (also those a closed folder hides). */
  public q q(org.calderio.graphml.h.p node) {
    return new r(childList(node)).nodes();
  }

  public q getChildren(org.calderio.graphml.h.p node) {
    return q(node);
  }

  /** Children in graph order, then the ones hidden in closed folders. */
  private List<org.calderio.graphml.h.p> childList(org.calderio.graphml.h.p node) {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      if (parents.get(c.node()) == node) {
        l.add(c.node());
      }
    }
    for (Content content : hiddenContent.values()) {
      for (org.calderio.graphml.h.p n : content.nodes) {
        if (parents.get(n) == node && !l.contains(n)) {
          l.add(n);
        }
      }
    }
    return l;
  }

  /** Sets the parent group of the node (null: top level). */
  public void c(org.calderio.graphml.h.p node, org.calderio.graphml.h.p parent) {
    setParent(node, parent);
  }

  public void setParentNode(org.calderio.graphml.h.p node, org.calderio.graphml.h.p parent) {
    setParent(node, parent);
  }

  /** Sets the parent group of all nodes of the list. */
  public void b(r nodes, org.calderio.graphml.h.p parent) {
    for (Object n : nodes) {
      setParent((org.calderio.graphml.h.p) n, parent);
    }
  }

  private void setParent(org.calderio.graphml.h.p node, org.calderio.graphml.h.p parent) {
    if (parent == node || (parent != null && b(node, parent))) {
      throw new IllegalArgumentException("a node can not be put into itself or its descendants");
    }
    if (parent != null && !folders.contains(parent)) {
      groups.add(parent);
    }
    org.calderio.graphml.h.p old = parent == null ? parents.remove(node) : parents.put(node, parent);
    // open groups fit themselves around their (new) content
    fitGroup(parent);
    if (old != parent) {
      fitGroup(old);
    }
    fire("parent", node);
  }

  private void fitGroup(org.calderio.graphml.h.p group) {
    if (group != null && graph.contains(group) && graph.getRealizer(group) instanceof k) {
      ((k) graph.getRealizer(group)).updateAutoSizeBounds();
    }
  }

  /** Whether ancestor is a (proper) ancestor of node. */
  public boolean b(org.calderio.graphml.h.p ancestor, org.calderio.graphml.h.p node) {
    for (org.calderio.graphml.h.p a = parents.get(node); a != null; a = parents.get(a)) {
      if (a == ancestor) {
        return true;
      }
    }
    return false;
  }

  /** Number of group nodes above the node. */
  public int p(org.calderio.graphml.h.p node) {
    int depth = 0;
    for (org.calderio.graphml.h.p a = parents.get(node); a != null; a = parents.get(a)) {
      depth++;
    }
    return depth;
  }

  /** The nearest common ancestor group of the nodes, or null (top level). */
  public org.calderio.graphml.h.p a(r nodes) {
    if (nodes.isEmpty()) {
      return null;
    }
    List<org.calderio.graphml.h.p> path = ancestors((org.calderio.graphml.h.p) nodes.get(0));
    for (Object n : nodes) {
      List<org.calderio.graphml.h.p> other = ancestors((org.calderio.graphml.h.p) n);
      path.retainAll(other);
    }
    return path.isEmpty() ? null : path.get(0);
  }

  private List<org.calderio.graphml.h.p> ancestors(org.calderio.graphml.h.p node) {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    for (org.calderio.graphml.h.p a = parents.get(node); a != null; a = parents.get(a)) {
      l.add(a);
    }
    return l;
  }

  /** Path from the top level to the node: its ancestors (outermost first) and the node. */
  public Object[] b(Object node) {
    List<Object> l = new ArrayList<>();
    if (node instanceof org.calderio.graphml.h.p) {
      l.addAll(ancestors((org.calderio.graphml.h.p) node));
      java.util.Collections.reverse(l);
    }
    l.add(node);
    return l.toArray();
  }

  // ----- creating and removing groups

  /** Creates a group node inside the given parent group (null: top level). */
  public org.calderio.graphml.h.p b(org.calderio.graphml.h.p parent) {
    bO proto = factory instanceof c ? ((c) factory).b() : new k();
    org.calderio.graphml.h.p g = graph.createNode(proto.createCopy());
    groups.add(g);
    if (parent != null) {
      setParent(g, parent);
    }
    fire("group", g);
    return g;
  }

  /** Creates a group node at top level of the graph. */
  public org.calderio.graphml.h.p c(h g) {
    return b((org.calderio.graphml.h.p) null);
  }

  /** Puts the nodes into the group node. */
  public void c(r nodes, org.calderio.graphml.h.p group) {
    groups.add(group);
    b(nodes, group);
  }

  /** Moves the nodes out of their groups to the parent of their group. */
  public void b(r nodes) {
    for (Object o : nodes) {
      org.calderio.graphml.h.p n = (org.calderio.graphml.h.p) o;
      org.calderio.graphml.h.p parent = parents.get(n);
      setParent(n, parent == null ? null : parents.get(parent));
    }
  }

  /** Removes a group node; its children move to its parent. */
  public void c(org.calderio.graphml.h.p group) {
    h(group);
    parents.remove(group);
    graph.removeNode(group);
  }

  /** Creates an edge between two nodes. */
  public d a(org.calderio.graphml.h.p source, org.calderio.graphml.h.p target) {
    return graph.createEdge(source, target);
  }

  // ----- closing and opening

  /** Closes a group node: its content is hidden, edges to the outside end at the folder. */
  public void f(org.calderio.graphml.h.p group) {
    if (!groups.contains(group)) {
      return;
    }
    Content content = new Content();
    Set<org.calderio.graphml.h.p> inside = new HashSet<>();
    for (q c = graph.nodes(); c.ok(); c.next()) {
      if (b(group, c.node())) {
        inside.add(c.node());
        content.nodes.add(c.node());
      }
    }
    graph.firePreEvent();
    try {
      for (e c = graph.edges(); c.ok(); c.next()) {
        d x = c.edge();
        boolean in1 = inside.contains(x.c());
        boolean in2 = inside.contains(x.d());
        if (!in1 && !in2) {
          continue;
        }
        content.edges.add(x);
        org.calderio.graphml.h.p s = in1 ? group : x.c();
        org.calderio.graphml.h.p t = in2 ? group : x.d();
        if (s == group && t == group) {
          continue;
        }
        d ie = graph.createEdge(s, t, graph.getRealizer(x).createCopy());
        interEdges.put(ie, real(x));
        content.interEdges.add(ie);
        if (interEdgeConfigurator != null) {
          interEdgeConfigurator.configure(graph, ie, x);
        }
      }
      for (d x : content.edges) {
        graph.removeEdge(x);
      }
      for (org.calderio.graphml.h.p n : content.nodes) {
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
  public void g(org.calderio.graphml.h.p folder) {
    if (!folders.contains(folder)) {
      return;
    }
    Content content = hiddenContent.remove(folder);
    graph.firePreEvent();
    try {
      if (content != null) {
        for (d ie : content.interEdges) {
          interEdges.remove(ie);
          if (graph.contains(ie)) {
            graph.removeEdge(ie);
          }
        }
        for (org.calderio.graphml.h.p n : content.nodes) {
          if (!graph.contains(n)) {
            graph.reInsertNode(n);
          }
        }
        for (d x : content.edges) {
          if (!graph.contains(x) && graph.contains(x.c()) && graph.contains(x.d())) {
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
  public r a(V g, boolean recursive) {
    r l = new r();
    if (recursive) {
      for (Iterator<org.calderio.graphml.h.p> it = d(); it.hasNext();) {
        org.calderio.graphml.h.p n = it.next();
        if (folders.contains(n)) {
          l.add(n);
        }
      }
      return l;
    }
    for (q c = g.nodes(); c.ok(); c.next()) {
      if (folders.contains(c.node())) {
        l.add(c.node());
      }
    }
    return l;
  }

  // ----- inter edges

  /** Whether the edge stands for an edge hidden in a folder. */
  public boolean e(d edge) {
    return interEdges.containsKey(edge);
  }

  private d real(d edge) {
    d r = interEdges.get(edge);
    return r == null ? edge : real(r);
  }

  /** Source of the real edge the edge stands for. */
  public org.calderio.graphml.h.p b(d edge) {
    return real(edge).c();
  }

  /** Target of the real edge the edge stands for. */
  public org.calderio.graphml.h.p c(d edge) {
    return real(edge).d();
  }

  public void a(s configurator) {
    interEdgeConfigurator = configurator;
  }

  // ----- graphs (all nodes live in the root graph)

  public h j() {
    return graph;
  }

  public boolean d(h g) {
    return g == graph;
  }

  public boolean g(h g) {
    return g == graph;
  }

  /** The graph containing the given graph: none for the root graph. */
  public h f(h g) {
    return null;
  }

  public h a(h g1, h g2) {
    return graph;
  }

  /** The node standing for the node in the graph: itself, or the closed folder hiding it. */
  public org.calderio.graphml.h.p a(org.calderio.graphml.h.p node, h g) {
    org.calderio.graphml.h.p rep = node;
    for (org.calderio.graphml.h.p a = parents.get(node); a != null; a = parents.get(a)) {
      if (folders.contains(a)) {
        rep = a;
      }
    }
    return rep;
  }

  // ----- traversals

  public Iterator<org.calderio.graphml.h.p> d() {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    for (org.calderio.graphml.h.p root : childList(null)) {
      pre(root, l);
    }
    return l.iterator();
  }

  public Iterator<org.calderio.graphml.h.p> i(org.calderio.graphml.h.p node) {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    pre(node, l);
    return l.iterator();
  }

  public Iterator<org.calderio.graphml.h.p> e() {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    for (org.calderio.graphml.h.p root : childList(null)) {
      post(root, l);
    }
    return l.iterator();
  }

  public Iterator<org.calderio.graphml.h.p> j(org.calderio.graphml.h.p node) {
    List<org.calderio.graphml.h.p> l = new ArrayList<>();
    post(node, l);
    return l.iterator();
  }

  private void pre(org.calderio.graphml.h.p n, List<org.calderio.graphml.h.p> l) {
    l.add(n);
    for (org.calderio.graphml.h.p c : childList(n)) {
      pre(c, l);
    }
  }

  private void post(org.calderio.graphml.h.p n, List<org.calderio.graphml.h.p> l) {
    for (org.calderio.graphml.h.p c : childList(n)) {
      post(c, l);
    }
    l.add(n);
  }

  public void a(b visitor) {
    for (Iterator<org.calderio.graphml.h.p> it = d(); it.hasNext();) {
      org.calderio.graphml.h.p n = it.next();
      visitor.visit(n, p(n));
    }
  }

  public void a(org.calderio.graphml.h.p node, b visitor) {
    for (Iterator<org.calderio.graphml.h.p> it = i(node); it.hasNext();) {
      org.calderio.graphml.h.p n = it.next();
      visitor.visit(n, p(n));
    }
  }

  public void b(b visitor) {
    for (Iterator<org.calderio.graphml.h.p> it = e(); it.hasNext();) {
      org.calderio.graphml.h.p n = it.next();
      visitor.visit(n, p(n));
    }
  }

  public void b(org.calderio.graphml.h.p node, b visitor) {
    for (Iterator<org.calderio.graphml.h.p> it = j(node); it.hasNext();) {
      org.calderio.graphml.h.p n = it.next();
      visitor.visit(n, p(n));
    }
  }

  // ----- order

  public void r(org.calderio.graphml.h.p node) {
    graph.moveToFirst(node);
  }

  public void s(org.calderio.graphml.h.p node) {
    graph.moveToLast(node);
  }

  // ----- data providers

  /** Node id provider: a stable id ("n" + index in the traversal order) per node. */
  public org.calderio.graphml.h.c f() {
    return new Provider() {
      public Object get(Object key) {
        return key instanceof org.calderio.graphml.h.p ? "n" + ((org.calderio.graphml.h.p) key).index() : null;
      }
    };
  }

  /** Parent node id provider: the id of the parent group, or null. */
  public org.calderio.graphml.h.c g() {
    return new Provider() {
      public Object get(Object key) {
        org.calderio.graphml.h.p parent = key instanceof org.calderio.graphml.h.p ? parents.get(key) : null;
        return parent == null ? null : "n" + parent.index();
      }
    };
  }

  /** Group node provider: true for group and folder nodes. */
  public org.calderio.graphml.h.c h() {
    return new Provider() {
      public Object get(Object key) {
        return Boolean.valueOf(groups.contains(key) || folders.contains(key));
      }
    };
  }

  private abstract static class Provider implements org.calderio.graphml.h.c {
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
  public static p getHierarchyManager(V g) {
    return g == null ? null : g.getHierarchyManager();
  }

  /** The graph holding the content of a group or folder node (all nodes live in the root graph). */
  public h getInnerGraph(org.calderio.graphml.h.p node) {
    return graph;
  }

  /** The node standing for a graph inside the hierarchy: none, the root graph holds everything. */
  public org.calderio.graphml.h.p getAnchorNode(h g) {
    return null;
  }

  public h getParentGraph(h g) {
    return f(g);
  }

  public org.calderio.graphml.h.p createGroupNode(org.calderio.graphml.h.p parent) {
    return b(parent);
  }

  /** Creates an empty folder node at top level. */
  public org.calderio.graphml.h.p createFolderNode(h g) {
    org.calderio.graphml.h.p n = b((org.calderio.graphml.h.p) null);
    convertToFolderNode(n);
    return n;
  }

  /** Makes the node a folder node (closing it if it is an open group). */
  public void convertToFolderNode(org.calderio.graphml.h.p node) {
    if (groups.contains(node)) {
      f(node);
    } else if (!folders.contains(node)) {
      folders.add(node);
      hiddenContent.put(node, new Content());
      bO r = graph.getRealizer(node);
      if (r instanceof k) {
        ((k) r).setGroupClosed(true);
      }
      fire("convert", node);
    }
  }

  public void groupNodes(r nodes, org.calderio.graphml.h.p group) {
    c(nodes, group);
  }

  /** Records that the edge stands for an edge between source and target hidden in a folder. */
  public void registerInterEdge(d edge, org.calderio.graphml.h.p source, org.calderio.graphml.h.p target) {
    interEdgeEnds.put(edge, new org.calderio.graphml.h.p[] {source, target});
  }

  private final Map<d, org.calderio.graphml.h.p[]> interEdgeEnds = new HashMap<>();

  public boolean isInterEdge(d edge) {
    return e(edge) || interEdgeEnds.containsKey(edge);
  }

  public org.calderio.graphml.h.p getRealSource(d edge) {
    org.calderio.graphml.h.p[] ends = interEdgeEnds.get(edge);
    return ends != null ? ends[0] : b(edge);
  }

  public org.calderio.graphml.h.p getRealTarget(d edge) {
    org.calderio.graphml.h.p[] ends = interEdgeEnds.get(edge);
    return ends != null ? ends[1] : c(edge);
  }

  // ----- factory, listeners

  public org.calderio.graphml.h.l b() {
    return factory;
  }

  public void a(org.calderio.graphml.h.l f) {
    factory = f;
  }

  public void a(o l) {
    listeners.add(l);
  }

  public void b(o l) {
    listeners.remove(l);
  }

  private void fire(String kind, org.calderio.graphml.h.p node) {
    for (o l : new ArrayList<>(listeners)) {
      l.hierarchyChanged(kind, node);
    }
  }

  /** Detaches the manager from its graph. */
  public void a() {
    if (graph.getHierarchyManager() == this) {
      graph.setHierarchyManager(null);
    }
    listeners.clear();
  }
}
