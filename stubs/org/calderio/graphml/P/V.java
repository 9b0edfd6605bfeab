// Stand-in for the missing graph library: Graph2D, a layout graph whose nodes and edges carry
// realizers (copies of the graph's default realizers unless given), with selection, views,
// realizer (Graph2D) events, selection events and an optional hierarchy manager for group and
// folder nodes, written from its callers. All node/edge geometry of the layout graph is read from
// and written to the realizers.
package org.calderio.graphml.P;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.e;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.label.EdgeLayout;

public class V extends org.calderio.graphml.label.Q {

  private final Map<p, bO> nodeRealizers = new HashMap<>();
  private final Map<d, O> edgeRealizers = new HashMap<>();
  private bO defaultNodeRealizer = new ct();
  private O defaultEdgeRealizer = new cb();
  private bO pendingNodeRealizer;
  private O pendingEdgeRealizer;
  private final List<as> views = new ArrayList<>();
  private as currentView;
  private final List<al> graph2DListeners = new ArrayList<>();
  private final List<aq> selectionListeners = new ArrayList<>();
  private final Map<Object, bO> nodeBackup = new HashMap<>();
  private final Map<Object, O> edgeBackup = new HashMap<>();
  private org.calderio.graphml.Q.p hierarchyManager;
  private URL url;

  public V() {
  }

  /** A copy of the given graph: same structure, copies of its realizers and default realizers. */
  public V(V other) {
    defaultNodeRealizer = other.defaultNodeRealizer.createCopy();
    defaultEdgeRealizer = other.defaultEdgeRealizer.createCopy();
    Map<p, p> map = new HashMap<>();
    for (q c = other.nodes(); c.ok(); c.next()) {
      map.put(c.node(), createNode(other.getRealizer(c.node()).createCopy()));
    }
    for (e c = other.edges(); c.ok(); c.next()) {
      d x = c.edge();
      createEdge(map.get(x.c()), map.get(x.d()), other.getRealizer(x).createCopy());
    }
  }

  // ----- creation

  /** Creates a node with a copy of the default node realizer. */
  public p createNode() {
    return createNode(defaultNodeRealizer.createCopy());
  }

  /** Creates a node with the given realizer. */
  public p createNode(bO realizer) {
    pendingNodeRealizer = realizer;
    try {
      return super.createNode();
    } finally {
      pendingNodeRealizer = null;
    }
  }

  /** Creates a node with a copy of the default realizer, centred at (x, y). */
  public p createNode(double x, double y) {
    bO r = defaultNodeRealizer.createCopy();
    r.setCenter(x, y);
    return createNode(r);
  }

  public p createNode(double x, double y, double w, double h, String label) {
    bO r = defaultNodeRealizer.createCopy();
    r.setSize(w, h);
    r.setCenter(x, y);
    if (label != null) {
      r.setLabelText(label);
    }
    return createNode(r);
  }

  /** Creates an edge with a copy of the default edge realizer. */
  public d createEdge(p source, p target) {
    return createEdge(source, target, defaultEdgeRealizer.createCopy());
  }

  /** Creates an edge with the given realizer. */
  public d createEdge(p source, p target, O realizer) {
    pendingEdgeRealizer = realizer;
    try {
      return super.createEdge(source, target);
    } finally {
      pendingEdgeRealizer = null;
    }
  }

  protected void onNodeCreated(p node) {
    bO r = pendingNodeRealizer != null ? pendingNodeRealizer : defaultNodeRealizer.createCopy();
    pendingNodeRealizer = null;
    bind(node, r);
    super.onNodeCreated(node);
  }

  protected void onEdgeCreated(d edge) {
    O r = pendingEdgeRealizer != null ? pendingEdgeRealizer : defaultEdgeRealizer.createCopy();
    pendingEdgeRealizer = null;
    bind(edge, r);
    super.onEdgeCreated(edge);
  }

  protected p copyNode(p original) {
    V g = ownerOf(original.getGraph());
    return g == null ? createNode() : createNode(g.getRealizer(original).createCopy());
  }

  protected d copyEdge(d original, p source, p target) {
    V g = ownerOf(original.getGraph());
    return g == null ? createEdge(source, target) : createEdge(source, target, g.getRealizer(original).createCopy());
  }

  private static V ownerOf(Object graph) {
    return graph instanceof V ? (V) graph : null;
  }

  private void bind(p node, bO r) {
    r.graph = this;
    r.node = node;
    nodeRealizers.put(node, r);
  }

  private void bind(d edge, O r) {
    r.graph = this;
    r.edge = edge;
    edgeRealizers.put(edge, r);
  }

  // ----- realizers

  public bO getRealizer(p node) {
    bO r = nodeRealizers.get(node);
    if (r == null && node != null && node.getGraph() == this) {
      r = defaultNodeRealizer.createCopy();
      bind(node, r);
    }
    return r;
  }

  public O getRealizer(d edge) {
    O r = edgeRealizers.get(edge);
    if (r == null && edge != null && edge.getGraph() == this) {
      r = defaultEdgeRealizer.createCopy();
      bind(edge, r);
    }
    return r;
  }

  /** Gives the node a new realizer; Graph2D listeners get a "realizer" event. */
  public void setRealizer(p node, bO r) {
    bO old = nodeRealizers.get(node);
    bind(node, r);
    fireGraph2DEvent(node, "realizer", old, r);
  }

  public void setRealizer(d edge, O r) {
    O old = edgeRealizers.get(edge);
    bind(edge, r);
    fireGraph2DEvent(edge, "realizer", old, r);
  }

  public bO getDefaultNodeRealizer() {
    return defaultNodeRealizer;
  }

  public void setDefaultNodeRealizer(bO r) {
    defaultNodeRealizer = r;
  }

  public O getDefaultEdgeRealizer() {
    return defaultEdgeRealizer;
  }

  public void setDefaultEdgeRealizer(O r) {
    defaultEdgeRealizer = r;
  }

  /** Keeps copies of all current realizers. */
  public void backupRealizers() {
    nodeBackup.clear();
    edgeBackup.clear();
    for (q c = nodes(); c.ok(); c.next()) {
      nodeBackup.put(c.node(), getRealizer(c.node()).createCopy());
    }
    for (e c = edges(); c.ok(); c.next()) {
      edgeBackup.put(c.edge(), getRealizer(c.edge()).createCopy());
    }
  }

  // ----- layout graph geometry is backed by the realizers

  // (nodes and edges removed from the graph, e.g. hidden in a closed folder, keep their realizers)
  public org.calderio.graphml.label.ac getNodeLayout(Object node) {
    bO r = nodeRealizers.get(node);
    if (r == null && node instanceof p && ((p) node).getGraph() == this) {
      r = getRealizer((p) node);
    }
    return r != null ? r : super.getNodeLayout(node);
  }

  public EdgeLayout getEdgeLayout(Object edge) {
    O r = edgeRealizers.get(edge);
    if (r == null && edge instanceof d && ((d) edge).getGraph() == this) {
      r = getRealizer((d) edge);
    }
    return r != null ? r : super.getEdgeLayout(edge);
  }

  /** Smallest rectangle holding all visible nodes, edges and labels; empty for an empty graph. */
  public Rectangle getBoundingBox() {
    Rectangle2D r = null;
    for (q c = nodes(); c.ok(); c.next()) {
      bO nr = getRealizer(c.node());
      if (nr.isVisible()) {
        r = union(r, nr);
      }
    }
    for (e c = edges(); c.ok(); c.next()) {
      O er = getRealizer(c.edge());
      if (er.isVisible()) {
        Rectangle2D b = new Rectangle2D.Double();
        er.calcUnionRect(b);
        r = r == null ? b : r.createUnion(b);
      }
    }
    if (r == null) {
      return new Rectangle(0, 0, -1, -1);
    }
    int x = (int) Math.floor(r.getX());
    int y = (int) Math.floor(r.getY());
    return new Rectangle(x, y, (int) Math.ceil(r.getMaxX()) - x, (int) Math.ceil(r.getMaxY()) - y);
  }

  private static Rectangle2D union(Rectangle2D r, bO nr) {
    Rectangle2D b = new Rectangle2D.Double();
    nr.calcUnionRect(b);
    return r == null ? b : r.createUnion(b);
  }

  public String getLabelText(p node) {
    return getRealizer(node).getLabelText();
  }

  public void setLabelText(p node, String text) {
    getRealizer(node).setLabelText(text);
  }

  public void setLabelText(d edge, String text) {
    getRealizer(edge).setLabelText(text);
  }

  /** Cursor over the bends of all edges. */
  public u bends() {
    List<t> all = new ArrayList<>();
    for (e c = edges(); c.ok(); c.next()) {
      all.addAll(getRealizer(c.edge()).bends.list);
    }
    return new u(all);
  }

  public void moveBends(u c, double dx, double dy) {
    for (c.toFirst(); c.ok(); c.next()) {
      c.a().b(dx, dy);
    }
  }

  public f getEdgeList() {
    return new f(edges());
  }

  // ----- selection

  public boolean isSelected(p node) {
    bO r = getRealizer(node);
    return r != null && r.isSelected();
  }

  public boolean isSelected(d edge) {
    O r = getRealizer(edge);
    return r != null && r.isSelected();
  }

  public void setSelected(p node, boolean selected) {
    getRealizer(node).setSelected(selected);
  }

  public void setSelected(d edge, boolean selected) {
    getRealizer(edge).setSelected(selected);
  }

  public void setSelected(q c, boolean selected) {
    for (c.toFirst(); c.ok(); c.next()) {
      setSelected(c.node(), selected);
    }
  }

  public void setSelected(e c, boolean selected) {
    for (c.toFirst(); c.ok(); c.next()) {
      setSelected(c.edge(), selected);
    }
  }

  public q selectedNodes() {
    r l = new r();
    for (q c = nodes(); c.ok(); c.next()) {
      if (isSelected(c.node())) {
        l.add(c.node());
      }
    }
    return l.nodes();
  }

  public e selectedEdges() {
    f l = new f();
    for (e c = edges(); c.ok(); c.next()) {
      if (isSelected(c.edge())) {
        l.add(c.edge());
      }
    }
    return l.edges();
  }

  private u selectedBends() {
    List<t> l = new ArrayList<>();
    for (u c = bends(); c.ok(); c.next()) {
      if (c.a().isSelected()) {
        l.add(c.a());
      }
    }
    return new u(l);
  }

  public boolean isSelectionEmpty() {
    return selectedNodes().size() == 0 && selectedEdges().size() == 0 && selectedBends().size() == 0;
  }

  public void unselectNodes() {
    setSelected(selectedNodes(), false);
  }

  public void unselectEdges() {
    setSelected(selectedEdges(), false);
  }

  private void unselectBends() {
    for (u c = selectedBends(); c.ok(); c.next()) {
      c.a().setSelected(false);
    }
  }

  public void unselectAll() {
    unselectNodes();
    unselectEdges();
    unselectBends();
  }

  /** Removes all selected nodes and edges. */
  public void removeSelection() {
    firePreEvent();
    try {
      for (e c = selectedEdges(); c.ok(); c.next()) {
        removeEdge(c.edge());
      }
      for (q c = selectedNodes(); c.ok(); c.next()) {
        removeNode(c.node());
      }
    } finally {
      firePostEvent();
    }
  }

  /** Called by a realizer whose selection state changed. */
  void selectionChanged(Object subject) {
    if (selectionListeners.isEmpty()) {
      return;
    }
    ap ev = new ap(this, subject);
    for (aq l : new ArrayList<>(selectionListeners)) {
      l.onGraph2DSelectionEvent(ev);
    }
  }

  public void addGraph2DSelectionListener(aq l) {
    selectionListeners.add(l);
  }

  // ----- Graph2D events

  public void addGraph2DListener(al l) {
    graph2DListeners.add(l);
  }

  public void removeGraph2DListener(al l) {
    graph2DListeners.remove(l);
  }

  /** Tells the Graph2D listeners that a property of the subject (node, edge, ...) changed. */
  public void fireGraph2DEvent(Object subject, String property, Object oldValue, Object newValue) {
    if (graph2DListeners.isEmpty()) {
      return;
    }
    ac event = new ac(this, subject, property, oldValue, newValue);
    for (al l : new ArrayList<>(graph2DListeners)) {
      l.onGraph2DEvent(event);
    }
  }

  // ----- views

  public void registerView(as view) {
    if (!views.contains(view)) {
      views.add(view);
    }
    if (currentView == null) {
      currentView = view;
    }
  }

  public void removeView(as view) {
    views.remove(view);
    if (currentView == view) {
      currentView = views.isEmpty() ? null : views.get(0);
    }
  }

  public as getCurrentView() {
    return currentView;
  }

  public void setCurrentView(as view) {
    registerView(view);
    currentView = view;
  }

  /** Repaints all views of this graph. */
  public void updateViews() {
    for (as v : new ArrayList<>(views)) {
      v.x();
    }
  }

  /** Fits every view of this graph to the graph's content. */
  public void fitGraph2DView() {
    for (as v : new ArrayList<>(views)) {
      v.t();
    }
  }

  // ----- hierarchy, misc

  /** The hierarchy manager for group and folder nodes, or null if the graph has none. */
  public org.calderio.graphml.Q.p getHierarchyManager() {
    return hierarchyManager;
  }

  public void setHierarchyManager(org.calderio.graphml.Q.p manager) {
    hierarchyManager = manager;
  }

  public URL getURL() {
    return url;
  }
}
