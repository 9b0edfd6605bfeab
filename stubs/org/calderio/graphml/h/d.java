// Stand-in for the missing graph library: directed edge of a graph, written from its callers.
package org.calderio.graphml.h;

public class d {
  h graph;
  h owner;
  p source, target;
  int index;
  /** When the edge was last attached to its end nodes (creation, reinsertion, change). */
  long attached;
  d prevEdge, nextEdge;
  d prevOut, nextOut, prevIn, nextIn;

  protected d(h graph, p source, p target) {
    this.owner = graph;
    this.source = source;
    this.target = target;
  }

  /** The graph this edge belongs to, or null if it was removed. */
  public h a() {
    return graph;
  }

  public h getGraph() {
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
  public p c() {
    return source;
  }

  public p source() {
    return source;
  }

  public p getSource() {
    return source;
  }

  /** Target node. */
  public p d() {
    return target;
  }

  public p target() {
    return target;
  }

  public p getTarget() {
    return target;
  }

  /** The end node that is not the given one (for a self-loop, the node itself). */
  public p a(p node) {
    return node == source ? target : source;
  }

  public p opposite(p node) {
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
  public d g() {
    return nextOut;
  }

  public d nextOutEdge() {
    return nextOut;
  }

  /** Next incoming edge at the target, or null. */
  public d h() {
    return nextIn;
  }

  /** Creates an edge between the given nodes of the given graph as a copy of this one. */
  public d a(h target, p newSource, p newTarget) {
    return target.copyEdge(this, newSource, newTarget);
  }

  @Override
  public String toString() {
    return "edge " + (graph != null ? b() : index) + " [" + source + " -> " + target + "]";
  }
}
