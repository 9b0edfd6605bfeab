// Stand-in for the missing graph library: list of edges, written from its callers.
package org.calderio.graphml.h;

public class EdgeList extends ItemList {
  public EdgeList() {
  }

  /** A list of the edges from the cursor's position on to its end. */
  public EdgeList(EdgeCursor cursor) {
    super(cursor);
  }

  public EdgeList(Edge[] edges) {
    super(edges);
  }

  /** Cursor over the edges of this list. */
  public EdgeCursor edges() {
    return new EdgeListCursor();
  }

  @Override
  public EdgeCursor cursor() {
    return edges();
  }

  /** Removes and returns the first edge. */
  public Edge popEdge() {
    return (Edge) pop();
  }

  /** The edges as an array, in list order. */
  public Edge[] toEdgeArray() {
    return (Edge[]) toArray(new Edge[count]);
  }

  private class EdgeListCursor extends ItemList.ListCursor implements EdgeCursor {
    public Edge edge() {
      return (Edge) current();
    }
  }
}
