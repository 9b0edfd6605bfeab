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

import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;

public class Graph2D extends LayoutGraph {

  private final Map<Node, NodeRealizer> nodeRealizers = new HashMap<>();
  private final Map<Edge, EdgeRealizer> edgeRealizers = new HashMap<>();
  private NodeRealizer defaultNodeRealizer = new ShapeNodeRealizer();
  private EdgeRealizer defaultEdgeRealizer = new PolyLineEdgeRealizer();
  private NodeRealizer pendingNodeRealizer;
  private EdgeRealizer pendingEdgeRealizer;
  private final List<Graph2DView> views = new ArrayList<>();
  private Graph2DView currentView;
  private final List<Graph2DListener> graph2DListeners = new ArrayList<>();
  private final List<Graph2DSelectionListener> selectionListeners = new ArrayList<>();
  private final Map<Object, NodeRealizer> nodeBackup = new HashMap<>();
  private final Map<Object, EdgeRealizer> edgeBackup = new HashMap<>();
  private HierarchyManager hierarchyManager;
  private URL url;

  public Graph2D() {
  }

  /** A copy of the given graph: same structure, copies of its realizers and default realizers. */
  public Graph2D(Graph2D other) {
    defaultNodeRealizer = other.defaultNodeRealizer.createCopy();
    defaultEdgeRealizer = other.defaultEdgeRealizer.createCopy();
    Map<Node, Node> map = new HashMap<>();
    for (NodeCursor c = other.nodes(); c.ok(); c.next()) {
      map.put(c.node(), createNode(other.getRealizer(c.node()).createCopy()));
    }
    for (EdgeCursor c = other.edges(); c.ok(); c.next()) {
      Edge x = c.edge();
      createEdge(map.get(x.source()), map.get(x.target()), other.getRealizer(x).createCopy());
    }
  }

  // ----- creation

  /** Creates a node with a copy of the default node realizer. */
  public Node createNode() {
    return createNode(defaultNodeRealizer.createCopy());
  }

  /** Creates a node with the given realizer. */
  public Node createNode(NodeRealizer realizer) {
    pendingNodeRealizer = realizer;
    try {
      return super.createNode();
    } finally {
      pendingNodeRealizer = null;
    }
  }

  /** Creates a node with a copy of the default realizer, centred at (x, y). */
  public Node createNode(double x, double y) {
    NodeRealizer r = defaultNodeRealizer.createCopy();
    r.setCenter(x, y);
    return createNode(r);
  }

  public Node createNode(double x, double y, double w, double h, String label) {
    NodeRealizer r = defaultNodeRealizer.createCopy();
    r.setSize(w, h);
    r.setCenter(x, y);
    if (label != null) {
      r.setLabelText(label);
    }
    return createNode(r);
  }

  /** Creates an edge with a copy of the default edge realizer. */
  public Edge createEdge(Node source, Node target) {
    return createEdge(source, target, defaultEdgeRealizer.createCopy());
  }

  /** Creates an edge with the given realizer. */
  public Edge createEdge(Node source, Node target, EdgeRealizer realizer) {
    pendingEdgeRealizer = realizer;
    try {
      return super.createEdge(source, target);
    } finally {
      pendingEdgeRealizer = null;
    }
  }

  protected void onNodeCreated(Node node) {
    NodeRealizer r = pendingNodeRealizer != null ? pendingNodeRealizer : defaultNodeRealizer.createCopy();
    pendingNodeRealizer = null;
    bind(node, r);
    super.onNodeCreated(node);
  }

  protected void onEdgeCreated(Edge edge) {
    EdgeRealizer r = pendingEdgeRealizer != null ? pendingEdgeRealizer : defaultEdgeRealizer.createCopy();
    pendingEdgeRealizer = null;
    bind(edge, r);
    super.onEdgeCreated(edge);
  }

  protected Node copyNode(Node original) {
    Graph2D g = ownerOf(original.getGraph());
    return g == null ? createNode() : createNode(g.getRealizer(original).createCopy());
  }

  protected Edge copyEdge(Edge original, Node source, Node target) {
    Graph2D g = ownerOf(original.getGraph());
    return g == null ? createEdge(source, target) : createEdge(source, target, g.getRealizer(original).createCopy());
  }

  private static Graph2D ownerOf(Object graph) {
    return graph instanceof Graph2D ? (Graph2D) graph : null;
  }

  private void bind(Node node, NodeRealizer r) {
    r.graph = this;
    r.node = node;
    nodeRealizers.put(node, r);
  }

  private void bind(Edge edge, EdgeRealizer r) {
    r.graph = this;
    r.edge = edge;
    edgeRealizers.put(edge, r);
  }

  // ----- realizers

  public NodeRealizer getRealizer(Node node) {
    NodeRealizer r = nodeRealizers.get(node);
    if (r == null && node != null && node.getGraph() == this) {
      r = defaultNodeRealizer.createCopy();
      bind(node, r);
    }
    return r;
  }

  public EdgeRealizer getRealizer(Edge edge) {
    EdgeRealizer r = edgeRealizers.get(edge);
    if (r == null && edge != null && edge.getGraph() == this) {
      r = defaultEdgeRealizer.createCopy();
      bind(edge, r);
    }
    return r;
  }

  /** Gives the node a new realizer; Graph2D listeners get a "realizer" event. */
  public void setRealizer(Node node, NodeRealizer r) {
    NodeRealizer old = nodeRealizers.get(node);
    bind(node, r);
    fireGraph2DEvent(node, "realizer", old, r);
  }

  public void setRealizer(Edge edge, EdgeRealizer r) {
    EdgeRealizer old = edgeRealizers.get(edge);
    bind(edge, r);
    fireGraph2DEvent(edge, "realizer", old, r);
  }

  public NodeRealizer getDefaultNodeRealizer() {
    return defaultNodeRealizer;
  }

  public void setDefaultNodeRealizer(NodeRealizer r) {
    defaultNodeRealizer = r;
  }

  public EdgeRealizer getDefaultEdgeRealizer() {
    return defaultEdgeRealizer;
  }

  public void setDefaultEdgeRealizer(EdgeRealizer r) {
    defaultEdgeRealizer = r;
  }

  /** Keeps copies of all current realizers. */
  public void backupRealizers() {
    nodeBackup.clear();
    edgeBackup.clear();
    for (NodeCursor c = nodes(); c.ok(); c.next()) {
      nodeBackup.put(c.node(), getRealizer(c.node()).createCopy());
    }
    for (EdgeCursor c = edges(); c.ok(); c.next()) {
      edgeBackup.put(c.edge(), getRealizer(c.edge()).createCopy());
    }
  }

  // ----- layout graph geometry is backed by the realizers

  // (nodes and edges removed from the graph, e.g. hidden in a closed folder, keep their realizers)
  public NodeLayout getNodeLayout(Object node) {
    NodeRealizer r = nodeRealizers.get(node);
    if (r == null && node instanceof Node && ((Node) node).getGraph() == this) {
      r = getRealizer((Node) node);
    }
    return r != null ? r : super.getNodeLayout(node);
  }

  public EdgeLayout getEdgeLayout(Object edge) {
    EdgeRealizer r = edgeRealizers.get(edge);
    if (r == null && edge instanceof Edge && ((Edge) edge).getGraph() == this) {
      r = getRealizer((Edge) edge);
    }
    return r != null ? r : super.getEdgeLayout(edge);
  }

  /** Smallest rectangle holding all visible nodes, edges and labels; empty for an empty graph. */
  public Rectangle getBoundingBox() {
    Rectangle2D r = null;
    for (NodeCursor c = nodes(); c.ok(); c.next()) {
      NodeRealizer nr = getRealizer(c.node());
      if (nr.isVisible()) {
        r = union(r, nr);
      }
    }
    for (EdgeCursor c = edges(); c.ok(); c.next()) {
      EdgeRealizer er = getRealizer(c.edge());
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

  private static Rectangle2D union(Rectangle2D r, NodeRealizer nr) {
    Rectangle2D b = new Rectangle2D.Double();
    nr.calcUnionRect(b);
    return r == null ? b : r.createUnion(b);
  }

  public String getLabelText(Node node) {
    return getRealizer(node).getLabelText();
  }

  public void setLabelText(Node node, String text) {
    getRealizer(node).setLabelText(text);
  }

  public void setLabelText(Edge edge, String text) {
    getRealizer(edge).setLabelText(text);
  }

  /** Cursor over the bends of all edges. */
  public BendCursor bends() {
    List<Bend> all = new ArrayList<>();
    for (EdgeCursor c = edges(); c.ok(); c.next()) {
      all.addAll(getRealizer(c.edge()).bends.list);
    }
    return new BendCursor(all);
  }

  public void moveBends(BendCursor c, double dx, double dy) {
    for (c.toFirst(); c.ok(); c.next()) {
      c.current().moveBy(dx, dy);
    }
  }

  public EdgeList getEdgeList() {
    return new EdgeList(edges());
  }

  // ----- selection

  public boolean isSelected(Node node) {
    NodeRealizer r = getRealizer(node);
    return r != null && r.isSelected();
  }

  public boolean isSelected(Edge edge) {
    EdgeRealizer r = getRealizer(edge);
    return r != null && r.isSelected();
  }

  public void setSelected(Node node, boolean selected) {
    getRealizer(node).setSelected(selected);
  }

  public void setSelected(Edge edge, boolean selected) {
    getRealizer(edge).setSelected(selected);
  }

  public void setSelected(NodeCursor c, boolean selected) {
    for (c.toFirst(); c.ok(); c.next()) {
      setSelected(c.node(), selected);
    }
  }

  public void setSelected(EdgeCursor c, boolean selected) {
    for (c.toFirst(); c.ok(); c.next()) {
      setSelected(c.edge(), selected);
    }
  }

  public NodeCursor selectedNodes() {
    NodeList l = new NodeList();
    for (NodeCursor c = nodes(); c.ok(); c.next()) {
      if (isSelected(c.node())) {
        l.add(c.node());
      }
    }
    return l.nodes();
  }

  public EdgeCursor selectedEdges() {
    EdgeList l = new EdgeList();
    for (EdgeCursor c = edges(); c.ok(); c.next()) {
      if (isSelected(c.edge())) {
        l.add(c.edge());
      }
    }
    return l.edges();
  }

  private BendCursor selectedBends() {
    List<Bend> l = new ArrayList<>();
    for (BendCursor c = bends(); c.ok(); c.next()) {
      if (c.current().isSelected()) {
        l.add(c.current());
      }
    }
    return new BendCursor(l);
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
    for (BendCursor c = selectedBends(); c.ok(); c.next()) {
      c.current().setSelected(false);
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
      for (EdgeCursor c = selectedEdges(); c.ok(); c.next()) {
        removeEdge(c.edge());
      }
      for (NodeCursor c = selectedNodes(); c.ok(); c.next()) {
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
    Graph2DSelectionEvent ev = new Graph2DSelectionEvent(this, subject);
    for (Graph2DSelectionListener l : new ArrayList<>(selectionListeners)) {
      l.onGraph2DSelectionEvent(ev);
    }
  }

  public void addGraph2DSelectionListener(Graph2DSelectionListener l) {
    selectionListeners.add(l);
  }

  // ----- Graph2D events

  public void addGraph2DListener(Graph2DListener l) {
    graph2DListeners.add(l);
  }

  public void removeGraph2DListener(Graph2DListener l) {
    graph2DListeners.remove(l);
  }

  /** Tells the Graph2D listeners that a property of the subject (node, edge, ...) changed. */
  public void fireGraph2DEvent(Object subject, String property, Object oldValue, Object newValue) {
    if (graph2DListeners.isEmpty()) {
      return;
    }
    Graph2DEvent event = new Graph2DEvent(this, subject, property, oldValue, newValue);
    for (Graph2DListener l : new ArrayList<>(graph2DListeners)) {
      l.onGraph2DEvent(event);
    }
  }

  // ----- views

  public void registerView(Graph2DView view) {
    if (!views.contains(view)) {
      views.add(view);
    }
    if (currentView == null) {
      currentView = view;
    }
  }

  public void removeView(Graph2DView view) {
    views.remove(view);
    if (currentView == view) {
      currentView = views.isEmpty() ? null : views.get(0);
    }
  }

  public Graph2DView getCurrentView() {
    return currentView;
  }

  public void setCurrentView(Graph2DView view) {
    registerView(view);
    currentView = view;
  }

  /** Repaints all views of this graph. */
  public void updateViews() {
    for (Graph2DView v : new ArrayList<>(views)) {
      v.updateView();
    }
  }

  /** Fits every view of this graph to the graph's content. */
  public void fitGraph2DView() {
    for (Graph2DView v : new ArrayList<>(views)) {
      v.fitContent();
    }
  }

  // ----- hierarchy, misc

  /** The hierarchy manager for group and folder nodes, or null if the graph has none. */
  public HierarchyManager getHierarchyManager() {
    return hierarchyManager;
  }

  public void setHierarchyManager(HierarchyManager manager) {
    hierarchyManager = manager;
  }

  public URL getURL() {
    return url;
  }
}
