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
  public Graph getGraph() {
    return graph;
  }

  /** Position of this edge in the edge order of its graph, 0 .. edgeCount()-1. */
  public int index() {
    if (graph != null) {
      graph.updateEdgeIndices();
    }
    return index;
  }

  /** Source node. */
  public Node source() {
    return source;
  }

  public Node getSource() {
    return source;
  }

  /** Target node. */
  public Node target() {
    return target;
  }

  public Node getTarget() {
    return target;
  }

  /** The end node that is not the given one (for a self-loop, the node itself). */
  public Node opposite(Node node) {
    return node == source ? target : source;
  }

  /** Whether source and target are the same node. */
  public boolean isSelfLoop() {
    return source == target;
  }

  /**
   * Whether this edge is laid around its own node by a router rather than between two nodes: a
   * self-loop (the orthogonal edge router puts both ends on the sides of the source node).
   */
  public boolean isRouted() {
    return isSelfLoop();
  }

  /** Next outgoing edge at the source, or null. */
  public Edge nextOutEdge() {
    return nextOut;
  }

  /** Next incoming edge at the target, or null. */
  public Edge nextInEdge() {
    return nextIn;
  }

  /** Creates an edge between the given nodes of the given graph as a copy of this one. */
  public Edge createCopy(Graph target, Node newSource, Node newTarget) {
    return target.copyEdge(this, newSource, newTarget);
  }

  @Override
  public String toString() {
    return "edge " + (graph != null ? index() : index) + " [" + source + " -> " + target + "]";
  }
}
