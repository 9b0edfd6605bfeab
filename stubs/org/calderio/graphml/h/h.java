// Stand-in for the missing graph library: directed graph, written from its callers.
// Nodes (h.p) and edges (h.d) are kept in insertion order with indices 0..N()-1 / 0..E()-1;
// removed nodes and edges keep their identity and can be reinserted. Structural changes are
// reported to graph listeners (h.n) as graph events (h.k). Node and edge maps, and data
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

public class h {
  private p firstNode, lastNode;
  private d firstEdge, lastEdge;
  private int nodeCount, edgeCount;
  private boolean nodeIndicesDirty, edgeIndicesDirty;
  private final List<n> listeners = new ArrayList<n>();
  private boolean firingEvents = true;
  /** Counts edge attachments, to order the edges at a node by when they were attached. */
  long attachCount;
  private final Map<Object, c> providers = new LinkedHashMap<Object, c>();
  private final List<ItemMap> nodeMaps = new ArrayList<ItemMap>();
  private final List<ItemMap> edgeMaps = new ArrayList<ItemMap>();

  public h() {
  }

  // ----- creation hooks for subclasses

  /** Makes a new, not yet inserted node object. */
  protected p newNode() {
    return new p(this);
  }

  /** Makes a new, not yet inserted edge object. */
  protected d newEdge(p source, p target) {
    return new d(this, source, target);
  }

  /** Called after a node was created and inserted, before listeners hear of it. */
  protected void onNodeCreated(p node) {
  }

  /** Called after an edge was created and inserted, before listeners hear of it. */
  protected void onEdgeCreated(d edge) {
  }

  /** Creates a node in this graph as a copy of a node of some graph. */
  protected p copyNode(p original) {
    return createNode();
  }

  /** Creates an edge in this graph as a copy of an edge of some graph. */
  protected d copyEdge(d original, p source, p target) {
    return createEdge(source, target);
  }

  // ----- creation and removal

  public p createNode() {
    p v = newNode();
    v.owner = this;
    linkNode(v);
    onNodeCreated(v);
    fireGraphEvent(new k(this, k.NODE_CREATION, v));
    return v;
  }

  public d createEdge(p source, p target) {
    if (source.graph != this || target.graph != this) {
      throw new IllegalArgumentException("end nodes are not in this graph");
    }
    d x = newEdge(source, target);
    x.owner = this;
    linkEdge(x);
    onEdgeCreated(x);
    fireGraphEvent(new k(this, k.EDGE_CREATION, x));
    return x;
  }

  /** Removes the node and all its edges. Nothing happens if the node is not in this graph. */
  public void removeNode(p v) {
    if (v == null || v.graph != this) {
      return;
    }
    fireGraphEvent(new k(this, k.PRE_NODE_REMOVAL, v));
    while (v.firstOut != null) {
      removeEdge(v.firstOut);
    }
    while (v.firstIn != null) {
      removeEdge(v.firstIn);
    }
    unlinkNode(v);
    fireGraphEvent(new k(this, k.POST_NODE_REMOVAL, v));
  }

  /** Removes the edge. Nothing happens if the edge is not in this graph. */
  public void removeEdge(d x) {
    if (x == null || x.graph != this) {
      return;
    }
    fireGraphEvent(new k(this, k.PRE_EDGE_REMOVAL, x));
    unlinkEdge(x);
    fireGraphEvent(new k(this, k.POST_EDGE_REMOVAL, x));
  }

  /** Puts a removed node of this graph back, as the last node. */
  public void reInsertNode(p v) {
    if (v.graph != null || v.owner != this) {
      throw new IllegalArgumentException("node can not be reinserted into this graph");
    }
    linkNode(v);
    fireGraphEvent(new k(this, k.NODE_REINSERTION, v));
  }

  /** Puts a removed edge of this graph back, as the last edge; its end nodes must be in the graph. */
  public void reInsertEdge(d x) {
    if (x.graph != null || x.owner != this) {
      throw new IllegalArgumentException("edge can not be reinserted into this graph");
    }
    if (x.source.graph != this || x.target.graph != this) {
      throw new IllegalArgumentException("end nodes of the edge are not in this graph");
    }
    linkEdge(x);
    fireGraphEvent(new k(this, k.EDGE_REINSERTION, x));
  }

  public void hide(p v) {
    removeNode(v);
  }

  public void unhide(p v) {
    reInsertNode(v);
  }

  public void hide(d x) {
    removeEdge(x);
  }

  public void unhide(d x) {
    reInsertEdge(x);
  }

  /** Gives the edge new end nodes; it goes to the end of their edge lists. */
  public void changeEdge(d x, p newSource, p newTarget) {
    if (newSource.graph != this || newTarget.graph != this) {
      throw new IllegalArgumentException("end nodes are not in this graph");
    }
    fireGraphEvent(new k(this, k.PRE_EDGE_CHANGE, x));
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
    fireGraphEvent(new k(this, k.POST_EDGE_CHANGE, x));
  }

  /** Turns the edge around: source becomes target and target becomes source. */
  public void reverseEdge(d x) {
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

  public void moveToLast(p v) {
    if (v.graph == this && v != lastNode) {
      unlinkNodeOrder(v);
      appendNodeOrder(v);
    }
  }

  public void moveToFirst(p v) {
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

  public void moveToLast(d x) {
    if (x.graph == this && x != lastEdge) {
      unlinkEdgeOrder(x);
      appendEdgeOrder(x);
    }
  }

  /** Puts the nodes into the order of the comparator. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortNodes(Comparator comparator) {
    p[] all = getNodeArray();
    Arrays.sort(all, comparator);
    firstNode = lastNode = null;
    nodeCount = 0;
    for (p v : all) {
      appendNodeOrder(v);
    }
  }

  /** Puts the edges into the order of the comparator. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortEdges(Comparator comparator) {
    d[] all = getEdgeArray();
    Arrays.sort(all, comparator);
    firstEdge = lastEdge = null;
    edgeCount = 0;
    for (d x : all) {
      appendEdgeOrder(x);
    }
  }

  /** Sorts the incoming and the outgoing edges at every node; a null comparator leaves them. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void sortEdges(Comparator inComparator, Comparator outComparator) {
    for (p v = firstNode; v != null; v = v.nextNode) {
      if (inComparator != null) {
        v.a(inComparator);
      }
      if (outComparator != null) {
        v.b(outComparator);
      }
    }
  }

  // ----- access

  public int N() {
    return nodeCount;
  }

  public int nodeCount() {
    return nodeCount;
  }

  public int E() {
    return edgeCount;
  }

  public int edgeCount() {
    return edgeCount;
  }

  public boolean isEmpty() {
    return nodeCount == 0;
  }

  public q nodes() {
    return new ArrayCursor(getNodeArray());
  }

  public e edges() {
    return new ArrayCursor(getEdgeArray());
  }

  public p[] getNodeArray() {
    p[] result = new p[nodeCount];
    int i = 0;
    for (p v = firstNode; v != null; v = v.nextNode) {
      result[i++] = v;
    }
    return result;
  }

  public d[] getEdgeArray() {
    d[] result = new d[edgeCount];
    int i = 0;
    for (d x = firstEdge; x != null; x = x.nextEdge) {
      result[i++] = x;
    }
    return result;
  }

  public Iterator<p> nodeObjects() {
    return Arrays.asList(getNodeArray()).iterator();
  }

  /** The edges as a new list, in graph order. */
  public f getEdgeList() {
    return new f(getEdgeArray());
  }

  public p firstNode() {
    return firstNode;
  }

  public p lastNode() {
    return lastNode;
  }

  public d firstEdge() {
    return firstEdge;
  }

  public boolean contains(p v) {
    return v != null && v.graph == this;
  }

  public boolean contains(d x) {
    return x != null && x.graph == this;
  }

  /** Whether there is an edge from source to target. */
  public boolean containsEdge(p source, p target) {
    return source.c(target) != null;
  }

  public p getSource(d x) {
    return x.source;
  }

  public p getTarget(d x) {
    return x.target;
  }

  // ----- maps and data providers

  public s createNodeMap() {
    ItemMap map = new ItemMap();
    nodeMaps.add(map);
    return map;
  }

  public g createEdgeMap() {
    ItemMap map = new ItemMap();
    edgeMaps.add(map);
    return map;
  }

  public void disposeNodeMap(s map) {
    if (map instanceof ItemMap && nodeMaps.remove(map)) {
      ((ItemMap) map).values.clear();
    }
  }

  public void disposeEdgeMap(g map) {
    if (map instanceof ItemMap && edgeMaps.remove(map)) {
      ((ItemMap) map).values.clear();
    }
  }

  public void addDataProvider(Object key, c provider) {
    providers.put(key, provider);
  }

  public c getDataProvider(Object key) {
    return providers.get(key);
  }

  public void removeDataProvider(Object key) {
    providers.remove(key);
  }

  public Object[] getDataProviderKeys() {
    return providers.keySet().toArray();
  }

  // ----- listeners and events

  public void addGraphListener(n listener) {
    listeners.add(listener);
  }

  public void removeGraphListener(n listener) {
    listeners.remove(listener);
  }

  public Iterator<n> getGraphListeners() {
    return new ArrayList<n>(listeners).iterator();
  }

  /** Whether changes are reported to the graph listeners; the graph hider can switch this off. */
  public boolean isFiringGraphEvents() {
    return firingEvents;
  }

  public void setFiringGraphEvents(boolean fire) {
    firingEvents = fire;
  }

  /** Tells all listeners of the event. */
  protected void fireGraphEvent(k event) {
    if (!firingEvents || listeners.isEmpty()) {
      return;
    }
    for (n listener : new ArrayList<n>(listeners)) {
      listener.onGraphEvent(event);
    }
  }

  /** Opens a block of changes; listeners get a PRE_EVENT. */
  public void firePreEvent() {
    firePreEvent(null);
  }

  public void firePreEvent(Object id) {
    fireGraphEvent(new k(this, k.PRE_EVENT, id));
  }

  /** Closes a block of changes; listeners get a POST_EVENT. */
  public void firePostEvent() {
    firePostEvent(null);
  }

  public void firePostEvent(Object id) {
    fireGraphEvent(new k(this, k.POST_EVENT, id));
  }

  // ----- internals

  void updateNodeIndices() {
    if (nodeIndicesDirty) {
      int i = 0;
      for (p v = firstNode; v != null; v = v.nextNode) {
        v.index = i++;
      }
      nodeIndicesDirty = false;
    }
  }

  void updateEdgeIndices() {
    if (edgeIndicesDirty) {
      int i = 0;
      for (d x = firstEdge; x != null; x = x.nextEdge) {
        x.index = i++;
      }
      edgeIndicesDirty = false;
    }
  }

  private void linkNode(p v) {
    v.graph = this;
    appendNodeOrder(v);
  }

  private void appendNodeOrder(p v) {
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

  private void unlinkNode(p v) {
    unlinkNodeOrder(v);
    v.graph = null;
  }

  private void unlinkNodeOrder(p v) {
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

  private void linkEdge(d x) {
    x.graph = this;
    appendEdgeOrder(x);
    x.source.addOut(x);
    x.target.addIn(x);
  }

  private void appendEdgeOrder(d x) {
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

  private void unlinkEdge(d x) {
    unlinkEdgeOrder(x);
    x.source.removeOut(x);
    x.target.removeIn(x);
    x.graph = null;
  }

  private void unlinkEdgeOrder(d x) {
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
  static class ArrayCursor implements q, e {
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

    public p node() {
      return (p) current();
    }

    public d edge() {
      return (d) current();
    }
  }

  /** Node or edge map keeping its values by item; values of removed items stay. */
  public static class ItemMap implements s, g {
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
