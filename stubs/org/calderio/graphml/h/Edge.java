// Stand-in for the missing graph library: directed edge of a graph, written from its callers.
package org.calderio.graphml.h;

public class Edge {
  Graph graph;
  Graph owner;
  Node source, target;
  int index;
  /** When the edge was last attached to its end nodes (creation, reinsertion, change). */
  long attached;
  Edge prevEdge, nextEdge;
  Edge prevOut, nextOut, prevIn, nextIn;

  protected Edge(Graph graph, Node source, Node target) {
    this.owner = graph;
    this.source = source;
    this.target = target;
  }

  /** The graph this edge belongs to, or null if it was removed. */
  public Graph a() {
    return graph;
  }

  public Graph getGraph() {
    return graph;
  }

  /** Position of this edge in the edge order of its graph, 0 .. E()-1. */
  public int b() {
    if (graph != null) {
      graph.updateEdgeIndices();
    }
    return index;
  }

  public int index() {
    return b();
  }

  /** Source node. */
  public Node c() {
    return source;
  }

  public Node source() {
    return source;
  }

  public Node getSource() {
    return source;
  }

  /** Target node. */
  public Node d() {
    return target;
  }

  public Node target() {
    return target;
  }

  public Node getTarget() {
    return target;
  }

  /** The end node that is not the given one (for a self-loop, the node itself). */
  public Node a(Node node) {
    return node == source ? target : source;
  }

  public Node opposite(Node node) {
    return a(node);
  }

  /** Whether source and target are the same node. */
  public boolean e() {
    return source == target;
  }

  public boolean isSelfLoop() {
    return e();
  }

  /**
   * Whether this edge is laid around its own node by a router rather than between two nodes: a
   * self-loop (the orthogonal edge router puts both ends on the sides of the source node).
   */
  public boolean isRouted() {
    return e();
  }

  /** Next outgoing edge at the source, or null. */
  public Edge g() {
    return nextOut;
  }

  public Edge nextOutEdge() {
    return nextOut;
  }

  /** Next incoming edge at the target, or null. */
  public Edge h() {
    return nextIn;
  }

  /** Creates an edge between the given nodes of the given graph as a copy of this one. */
  public Edge a(Graph target, Node newSource, Node newTarget) {
    return target.copyEdge(this, newSource, newTarget);
  }

  @Override
  public String toString() {
    return "edge " + (graph != null ? b() : index) + " [" + source + " -> " + target + "]";
  }
}
