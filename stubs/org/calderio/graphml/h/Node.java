// Stand-in for the missing graph library: node of a graph, written from its callers.
// A node knows its graph, its position in the graph's node order and its incoming and outgoing
// edges (each kept in the order they were added, or as last sorted).
package org.calderio.graphml.h;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.calderio.graphml.grouping.GraphGrouping;
import org.calderio.graphml.label.LayoutGraph;

public class Node {
  /** Graph the node belongs to; null while the node is removed or hidden. */
  Graph graph;
  /** Graph that created the node; kept while the node is removed so it can be reinserted. */
  Graph owner;
  int index;
  Node prevNode, nextNode;
  Edge firstOut, lastOut, firstIn, lastIn;
  int outDeg, inDeg;

  protected Node(Graph graph) {
    this.owner = graph;
  }

  // ----- graph and position

  /** The graph this node belongs to, or null if it was removed. */
  public Graph getGraph() {
    return graph;
  }

  /** Position of this node in the node order of its graph, 0 .. nodeCount()-1. */
  public int index() {
    if (graph != null) {
      graph.updateNodeIndices();
    }
    return index;
  }

  // ----- degrees

  /** Number of edges at this node (a self-loop counts twice). */
  public int degree() {
    return inDeg + outDeg;
  }

  /** Number of incoming edges. */
  public int inDegree() {
    return inDeg;
  }

  /** Number of outgoing edges. */
  public int outDegree() {
    return outDeg;
  }

  // ----- edges

  /** Cursor over all edges at this node: first the outgoing, then the incoming ones. */
  public EdgeCursor edges() {
    return new Graph.ArrayCursor(edgeList(true, true).toArray());
  }

  /** Cursor over the incoming edges. */
  public EdgeCursor inEdges() {
    return new Graph.ArrayCursor(edgeList(false, true).toArray());
  }

  /** Cursor over the outgoing edges. */
  public EdgeCursor outEdges() {
    return new Graph.ArrayCursor(edgeList(true, false).toArray());
  }

  /** Cursor over the opposite nodes of all edges at this node (in the order of edges()). */
  public NodeCursor neighbors() {
    return new Graph.ArrayCursor(opposites(edgeList(true, true)));
  }

  /** Cursor over the sources of the incoming edges. */
  public NodeCursor predecessors() {
    return new Graph.ArrayCursor(opposites(edgeList(false, true)));
  }

  /** Cursor over the targets of the outgoing edges. */
  public NodeCursor successors() {
    return new Graph.ArrayCursor(opposites(edgeList(true, false)));
  }

  /** First outgoing edge, or null; the next ones follow with {@link Edge#nextOutEdge()}. */
  public Edge firstOutEdge() {
    return firstOut;
  }

  public Edge getOutEdge() {
    return firstOut;
  }

  /** First incoming edge, or null; the next ones follow with {@link Edge#nextInEdge()}. */
  public Edge firstInEdge() {
    return firstIn;
  }

  /** First edge at this node: of the first incoming and first outgoing edge, the one attached earlier. */
  public Edge firstEdge() {
    if (firstOut == null || firstIn == null) {
      return firstOut != null ? firstOut : firstIn;
    }
    return firstIn.attached < firstOut.attached ? firstIn : firstOut;
  }

  /** The edge that leads on from this node: its first outgoing edge. */
  public Edge nextEdge() {
    return firstOut;
  }

  /** An edge between this node and the given one in either direction, or null. */
  public Edge getEdge(Node other) {
    Edge found = getEdgeTo(other);
    return found != null ? found : getEdgeFrom(other);
  }

  /** An edge from the given node to this node, or null. */
  public Edge getEdgeFrom(Node other) {
    for (Edge x = firstIn; x != null; x = x.nextIn) {
      if (x.source == other) {
        return x;
      }
    }
    return null;
  }

  /** An edge from this node to the given node, or null. */
  public Edge getEdgeTo(Node other) {
    for (Edge x = firstOut; x != null; x = x.nextOut) {
      if (x.target == other) {
        return x;
      }
    }
    return null;
  }

  /** Sorts the incoming edges of this node. */
  public void sortInEdges(Comparator<? super Edge> comparator) {
    List<Edge> list = edgeList(false, true);
    list.sort(comparator);
    firstIn = lastIn = null;
    for (Edge x : list) {
      x.prevIn = lastIn;
      x.nextIn = null;
      if (lastIn == null) {
        firstIn = x;
      } else {
        lastIn.nextIn = x;
      }
      lastIn = x;
    }
  }

  /** Sorts the outgoing edges of this node. */
  public void sortOutEdges(Comparator<? super Edge> comparator) {
    List<Edge> list = edgeList(true, false);
    list.sort(comparator);
    firstOut = lastOut = null;
    for (Edge x : list) {
      x.prevOut = lastOut;
      x.nextOut = null;
      if (lastOut == null) {
        firstOut = x;
      } else {
        lastOut.nextOut = x;
      }
      lastOut = x;
    }
  }

  /** Creates a node in the given graph as a copy of this one. */
  public Node createCopy(Graph target) {
    return target.copyNode(this);
  }

  // ----- grouping

  /**
   * The group node this node belongs to, as the grouping data providers of its layout graph tell
   * (GraphGrouping); null at top level or if the graph has none.
   */
  public Node getGroup() {
    return graph instanceof LayoutGraph ? new GraphGrouping((LayoutGraph) graph).getParent(this) : null;
  }

  // ----- helpers

  List<Edge> edgeList(boolean out, boolean in) {
    List<Edge> list = new ArrayList<Edge>((out ? outDeg : 0) + (in ? inDeg : 0));
    if (out) {
      for (Edge x = firstOut; x != null; x = x.nextOut) {
        list.add(x);
      }
    }
    if (in) {
      for (Edge x = firstIn; x != null; x = x.nextIn) {
        list.add(x);
      }
    }
    return list;
  }

  private Object[] opposites(List<Edge> edges) {
    Object[] result = new Object[edges.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = edges.get(i).opposite(this);
    }
    return result;
  }

  void addOut(Edge x) {
    x.attached = ++owner.attachCount;
    x.nextOut = null;
    x.prevOut = lastOut;
    if (lastOut == null) {
      firstOut = x;
    } else {
      lastOut.nextOut = x;
    }
    lastOut = x;
    outDeg++;
  }

  void addIn(Edge x) {
    x.nextIn = null;
    x.prevIn = lastIn;
    if (lastIn == null) {
      firstIn = x;
    } else {
      lastIn.nextIn = x;
    }
    lastIn = x;
    inDeg++;
  }

  void removeOut(Edge x) {
    if (x.prevOut == null) {
      firstOut = x.nextOut;
    } else {
      x.prevOut.nextOut = x.nextOut;
    }
    if (x.nextOut == null) {
      lastOut = x.prevOut;
    } else {
      x.nextOut.prevOut = x.prevOut;
    }
    outDeg--;
  }

  void removeIn(Edge x) {
    if (x.prevIn == null) {
      firstIn = x.nextIn;
    } else {
      x.prevIn.nextIn = x.nextIn;
    }
    if (x.nextIn == null) {
      lastIn = x.prevIn;
    } else {
      x.nextIn.prevIn = x.prevIn;
    }
    inDeg--;
  }

  @Override
  public String toString() {
    return "node " + (graph != null ? index() : index);
  }
}
