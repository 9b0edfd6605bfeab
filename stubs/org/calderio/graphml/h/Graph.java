// Stand-in for the missing graph library: directed graph, written from its callers.
// Nodes (h.Node) and edges (h.Edge) are kept in insertion order with indices 0..nodeCount()-1 / 0..edgeCount()-1;
// removed nodes and edges keep their identity and can be reinserted. Structural changes are
// reported to graph listeners (h.GraphListener) as graph events (h.GraphEvent). Node and edge maps, and data
// providers registered under a key, hold values for the nodes and edges.
// Subclasses (layout graph, Graph2D) hook into node and edge creation with onNodeCreated /
// onEdgeCreated (called before the creation event is fired) and into copying with copyNode /
// copyEdge.
package org.calderio.graphml.h;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Graph {
  private Node firstNode, lastNode;
  private Edge firstEdge, lastEdge;
  private int nodeCount, edgeCount;
  private boolean nodeIndicesDirty, edgeIndicesDirty;
  private final List<GraphListener> listeners = new ArrayList<GraphListener>();
  private boolean firingEvents = true;
  /** Counts edge attachments, to order the edges at a node by when they were attached. */
  long attachCount;
  private final Map<Object, DataProvider> providers = new LinkedHashMap<Object, DataProvider>();
  private final List<ItemMap> nodeMaps = new ArrayList<ItemMap>();
  private final List<ItemMap> edgeMaps = new ArrayList<ItemMap>();

  public Graph() {
  }

  // ----- creation hooks for subclasses

  /** Makes a new, not yet inserted node object. */
  protected Node newNode() {
    return new Node(this);
  }

  /** Makes a new, not yet inserted edge object. */
  protected Edge newEdge(Node source, Node target) {
    return new Edge(this, source, target);
  }

  /** Called after a node was created and inserted, before listeners hear of it. */
  protected void onNodeCreated(Node node) {
  }

  /** Called after an edge was created and inserted, before listeners hear of it. */
  protected void onEdgeCreated(Edge edge) {
  }

  /** Creates a node in this graph as a copy of a node of some graph. */
  protected Node copyNode(Node original) {
    return createNode();
  }

  /** Creates an edge in this graph as a copy of an edge of some graph. */
  protected Edge copyEdge(Edge original, Node source, Node target) {
    return createEdge(source, target);
  }

  // ----- creation and removal

  public Node createNode() {
    Node v = newNode();
    v.owner = this;
    linkNode(v);
    onNodeCreated(v);
    fireGraphEvent(new GraphEvent(this, GraphEvent.NODE_CREATION, v));
    return v;
  }

  public Edge createEdge(Node source, Node target) {
    if (source.graph != this || target.graph != this) {
      throw new IllegalArgumentException("end nodes are not in this graph");
    }
    Edge x = newEdge(source, target);
    x.owner = this;
    linkEdge(x);
    onEdgeCreated(x);
    fireGraphEvent(new GraphEvent(this, GraphEvent.EDGE_CREATION, x));
    return x;
  }

  /** Removes the node and all its edges. Nothing happens if the node is not in this graph. */
  public void removeNode(Node v) {
    if (v == null || v.graph != this) {
      return;
    }
    fireGraphEvent(new GraphEvent(this, GraphEvent.PRE_NODE_REMOVAL, v));
    while (v.firstOut != null) {
      removeEdge(v.firstOut);
    }
    while (v.firstIn != null) {
      removeEdge(v.firstIn);
    }
    unlinkNode(v);
    fireGraphEvent(new GraphEvent(this, GraphEvent.POST_NODE_REMOVAL, v));
  }

  /** Removes the edge. Nothing happens if the edge is not in this graph. */
  public void removeEdge(Edge x) {
    if (x == null || x.graph != this) {
      return;
    }
    fireGraphEvent(new GraphEvent(this, GraphEvent.PRE_EDGE_REMOVAL, x));
    unlinkEdge(x);
    fireGraphEvent(new GraphEvent(this, GraphEvent.POST_EDGE_REMOVAL, x));
  }

  /** Puts a removed node of this graph back, as the last node. */
  public void reInsertNode(Node v) {
    if (v.graph != null || v.owner != this) {
      throw new IllegalArgumentException("node can not be reinserted into this graph");
    }
    linkNode(v);
    fireGraphEvent(new GraphEvent(this, GraphEvent.NODE_REINSERTION, v));
  }

  /** Puts a removed edge of this graph back, as the last edge; its end nodes must be in the graph. */
  public void reInsertEdge(Edge x) {
    if (x.graph != null || x.owner != this) {
      throw new IllegalArgumentException("edge can not be reinserted into this graph");
    }
    if (x.source.graph != this || x.target.graph != this) {
      throw new IllegalArgumentException("end nodes of the edge are not in this graph");
    }
    linkEdge(x);
    fireGraphEvent(new GraphEvent(this, GraphEvent.EDGE_REINSERTION, x));
  }

  public void hide(Node v) {
    removeNode(v);
  }

  public void unhide(Node v) {
    reInsertNode(v);
  }

  public void hide(Edge x) {
    removeEdge(x);
  }

  public void unhide(Edge x) {
    reInsertEdge(x);
  }

  /** Gives the edge new end nodes; it goes to the end of their edge lists. */
  public void changeEdge(Edge x, Node newSource, Node newTarget) {
    if (newSource.graph != this || newTarget.graph != this) {
      throw new IllegalArgumentException("end nodes are not in this graph");
    }
    fireGraphEvent(new GraphEvent(this, GraphEvent.PRE_EDGE_CHANGE, x));
    if (x.graph == this) {
      x.source.removeOut(x);
      x.target.removeIn(x);
      x.source = newSource;
      x.target = newTarget;
      newSource.addOut(x);
      newTarget.addIn(x);
    } else {
      x.source = newSource;
      x.target = newTarget;
    }
    fireGraphEvent(new GraphEvent(this, GraphEvent.POST_EDGE_CHANGE, x));
  }

  /** Turns the edge around: source becomes target and target becomes source. */
  public void reverseEdge(Edge x) {
    changeEdge(x, x.target, x.source);
  }

  /** Removes all nodes and edges. */
  public void clear() {
    firePreEvent();
    while (lastEdge != null) {
      removeEdge(lastEdge);
    }
    while (lastNode != null) {
      removeNode(lastNode);
    }
    firePostEvent();
  }

  // ----- order

  public void moveToLast(Node v) {
    if (v.graph == this && v != lastNode) {
      unlinkNodeOrder(v);
      appendNodeOrder(v);
    }
  }

  public void moveToFirst(Node v) {
    if (v.graph == this && v != firstNode) {
      unlinkNodeOrder(v);
      v.prevNode = null;
      v.nextNode = firstNode;
      firstNode.prevNode = v;
      firstNode = v;
      nodeCount++;
      nodeIndicesDirty = true;
    }
  }

  public void moveToLast(Edge x) {
    if (x.graph == this && x != lastEdge) {
      unlinkEdgeOrder(x);
      appendEdgeOrder(x);
    }
  }

  /** Puts the nodes into the order of the comparator. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortNodes(Comparator comparator) {
    Node[] all = getNodeArray();
    Arrays.sort(all, comparator);
    firstNode = lastNode = null;
    nodeCount = 0;
    for (Node v : all) {
      appendNodeOrder(v);
    }
  }

  /** Puts the edges into the order of the comparator. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortEdges(Comparator comparator) {
    Edge[] all = getEdgeArray();
    Arrays.sort(all, comparator);
    firstEdge = lastEdge = null;
    edgeCount = 0;
    for (Edge x : all) {
      appendEdgeOrder(x);
    }
  }

  /** Sorts the incoming and the outgoing edges at every node; a null comparator leaves them. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortEdges(Comparator inComparator, Comparator outComparator) {
    for (Node v = firstNode; v != null; v = v.nextNode) {
      if (inComparator != null) {
        v.sortInEdges(inComparator);
      }
      if (outComparator != null) {
        v.sortOutEdges(outComparator);
      }
    }
  }

  // ----- access

  public int nodeCount() {
    return nodeCount;
  }

  public int edgeCount() {
    return edgeCount;
  }

  public boolean isEmpty() {
    return nodeCount == 0;
  }

  public NodeCursor nodes() {
    return new ArrayCursor(getNodeArray());
  }

  public EdgeCursor edges() {
    return new ArrayCursor(getEdgeArray());
  }

  public Node[] getNodeArray() {
    Node[] result = new Node[nodeCount];
    int i = 0;
    for (Node v = firstNode; v != null; v = v.nextNode) {
      result[i++] = v;
    }
    return result;
  }

  public Edge[] getEdgeArray() {
    Edge[] result = new Edge[edgeCount];
    int i = 0;
    for (Edge x = firstEdge; x != null; x = x.nextEdge) {
      result[i++] = x;
    }
    return result;
  }

  public Iterator<Node> nodeObjects() {
    return Arrays.asList(getNodeArray()).iterator();
  }

  /** The edges as a new list, in graph order. */
  public EdgeList getEdgeList() {
    return new EdgeList(getEdgeArray());
  }

  public Node firstNode() {
    return firstNode;
  }

  public Node lastNode() {
    return lastNode;
  }

  public Edge firstEdge() {
    return firstEdge;
  }

  public boolean contains(Node v) {
    return v != null && v.graph == this;
  }

  public boolean contains(Edge x) {
    return x != null && x.graph == this;
  }

  /** Whether there is an edge from source to target. */
  public boolean containsEdge(Node source, Node target) {
    return source.getEdgeTo(target) != null;
  }

  public Node getSource(Edge x) {
    return x.source;
  }

  public Node getTarget(Edge x) {
    return x.target;
  }

  // ----- maps and data providers

  public NodeMap createNodeMap() {
    ItemMap map = new ItemMap();
    nodeMaps.add(map);
    return map;
  }

  public EdgeMap createEdgeMap() {
    ItemMap map = new ItemMap();
    edgeMaps.add(map);
    return map;
  }

  public void disposeNodeMap(NodeMap map) {
    if (map instanceof ItemMap && nodeMaps.remove(map)) {
      ((ItemMap) map).values.clear();
    }
  }

  public void disposeEdgeMap(EdgeMap map) {
    if (map instanceof ItemMap && edgeMaps.remove(map)) {
      ((ItemMap) map).values.clear();
    }
  }

  public void addDataProvider(Object key, DataProvider provider) {
    providers.put(key, provider);
  }

  public DataProvider getDataProvider(Object key) {
    return providers.get(key);
  }

  public void removeDataProvider(Object key) {
    providers.remove(key);
  }

  public Object[] getDataProviderKeys() {
    return providers.keySet().toArray();
  }

  // ----- listeners and events

  public void addGraphListener(GraphListener listener) {
    listeners.add(listener);
  }

  public void removeGraphListener(GraphListener listener) {
    listeners.remove(listener);
  }

  public Iterator<GraphListener> getGraphListeners() {
    return new ArrayList<GraphListener>(listeners).iterator();
  }

  /** Whether changes are reported to the graph listeners; the graph hider can switch this off. */
  public boolean isFiringGraphEvents() {
    return firingEvents;
  }

  public void setFiringGraphEvents(boolean fire) {
    firingEvents = fire;
  }

  /** Tells all listeners of the event. */
  protected void fireGraphEvent(GraphEvent event) {
    if (!firingEvents || listeners.isEmpty()) {
      return;
    }
    for (GraphListener listener : new ArrayList<GraphListener>(listeners)) {
      listener.onGraphEvent(event);
    }
  }

  /** Opens a block of changes; listeners get a PRE_EVENT. */
  public void firePreEvent() {
    firePreEvent(null);
  }

  public void firePreEvent(Object id) {
    fireGraphEvent(new GraphEvent(this, GraphEvent.PRE_EVENT, id));
  }

  /** Closes a block of changes; listeners get a POST_EVENT. */
  public void firePostEvent() {
    firePostEvent(null);
  }

  public void firePostEvent(Object id) {
    fireGraphEvent(new GraphEvent(this, GraphEvent.POST_EVENT, id));
  }

  // ----- internals

  void updateNodeIndices() {
    if (nodeIndicesDirty) {
      int i = 0;
      for (Node v = firstNode; v != null; v = v.nextNode) {
        v.index = i++;
      }
      nodeIndicesDirty = false;
    }
  }

  void updateEdgeIndices() {
    if (edgeIndicesDirty) {
      int i = 0;
      for (Edge x = firstEdge; x != null; x = x.nextEdge) {
        x.index = i++;
      }
      edgeIndicesDirty = false;
    }
  }

  private void linkNode(Node v) {
    v.graph = this;
    appendNodeOrder(v);
  }

  private void appendNodeOrder(Node v) {
    v.nextNode = null;
    v.prevNode = lastNode;
    if (lastNode == null) {
      firstNode = v;
    } else {
      lastNode.nextNode = v;
    }
    lastNode = v;
    v.index = nodeCount++;
  }

  private void unlinkNode(Node v) {
    unlinkNodeOrder(v);
    v.graph = null;
  }

  private void unlinkNodeOrder(Node v) {
    if (v.prevNode == null) {
      firstNode = v.nextNode;
    } else {
      v.prevNode.nextNode = v.nextNode;
    }
    if (v.nextNode == null) {
      lastNode = v.prevNode;
    } else {
      v.nextNode.prevNode = v.prevNode;
    }
    nodeCount--;
    if (v.nextNode != null) {
      nodeIndicesDirty = true;
    }
  }

  private void linkEdge(Edge x) {
    x.graph = this;
    appendEdgeOrder(x);
    x.source.addOut(x);
    x.target.addIn(x);
  }

  private void appendEdgeOrder(Edge x) {
    x.nextEdge = null;
    x.prevEdge = lastEdge;
    if (lastEdge == null) {
      firstEdge = x;
    } else {
      lastEdge.nextEdge = x;
    }
    lastEdge = x;
    x.index = edgeCount++;
  }

  private void unlinkEdge(Edge x) {
    unlinkEdgeOrder(x);
    x.source.removeOut(x);
    x.target.removeIn(x);
    x.graph = null;
  }

  private void unlinkEdgeOrder(Edge x) {
    if (x.prevEdge == null) {
      firstEdge = x.nextEdge;
    } else {
      x.prevEdge.nextEdge = x.nextEdge;
    }
    if (x.nextEdge == null) {
      lastEdge = x.prevEdge;
    } else {
      x.nextEdge.prevEdge = x.prevEdge;
    }
    edgeCount--;
    if (x.nextEdge != null) {
      edgeIndicesDirty = true;
    }
  }

  /**
   * Cursor over a fixed sequence of nodes or edges, taken when the cursor is made; changes of the
   * graph afterwards do not disturb it.
   */
  static class ArrayCursor implements NodeCursor, EdgeCursor {
    private final Object[] items;
    private int pos;

    ArrayCursor(Object[] items) {
      this.items = items;
    }

    public boolean ok() {
      return pos >= 0 && pos < items.length;
    }

    public void next() {
      if (pos < items.length) {
        pos++;
      }
    }

    public void prev() {
      if (pos >= 0) {
        pos--;
      }
    }

    public void toFirst() {
      pos = 0;
    }

    public void toLast() {
      pos = items.length - 1;
    }

    public void cyclicNext() {
      if (items.length > 0) {
        pos = (pos < 0 || pos >= items.length - 1) ? 0 : pos + 1;
      }
    }

    public void cyclicPrev() {
      if (items.length > 0) {
        pos = (pos <= 0 || pos >= items.length) ? items.length - 1 : pos - 1;
      }
    }

    public Object current() {
      return ok() ? items[pos] : null;
    }

    public int size() {
      return items.length;
    }

    public Node node() {
      return (Node) current();
    }

    public Edge edge() {
      return (Edge) current();
    }
  }

  /** Node or edge map keeping its values by item; values of removed items stay. */
  public static class ItemMap implements NodeMap, EdgeMap {
    final Map<Object, Object> values = new HashMap<Object, Object>();

    public Object get(Object key) {
      return values.get(key);
    }

    public void set(Object key, Object value) {
      values.put(key, value);
    }

    public int getInt(Object key) {
      Object v = values.get(key);
      return v == null ? 0 : ((Number) v).intValue();
    }

    public void setInt(Object key, int value) {
      values.put(key, Integer.valueOf(value));
    }

    public double getDouble(Object key) {
      Object v = values.get(key);
      return v == null ? 0.0 : ((Number) v).doubleValue();
    }

    public void setDouble(Object key, double value) {
      values.put(key, Double.valueOf(value));
    }

    public boolean getBool(Object key) {
      Object v = values.get(key);
      return v != null && ((Boolean) v).booleanValue();
    }

    public void setBool(Object key, boolean value) {
      values.put(key, Boolean.valueOf(value));
    }
  }
}
