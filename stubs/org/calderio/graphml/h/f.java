// Stand-in for the missing graph library: list of edges, written from its callers.
package org.calderio.graphml.h;

public class f extends v {
  public f() {
  }

  /** A list of the edges from the cursor's position on to its end. */
  public f(e cursor) {
    super(cursor);
  }

  public f(d[] edges) {
    super(edges);
  }

  /** Cursor over the edges of this list. */
  public e a() {
    return new EdgeListCursor();
  }

  public e edges() {
    return a();
  }

  @Override
  public e cursor() {
    return a();
  }

  /** Removes and returns the first edge. */
  public d d() {
    return (d) pop();
  }

  public d popEdge() {
    return (d) pop();
  }

  /** The edges as an array, in list order. */
  public d[] e() {
    return (d[]) toArray(new d[count]);
  }

  public d[] toEdgeArray() {
    return e();
  }

  private class EdgeListCursor extends a implements e {
    public d edge() {
      return (d) current();
    }
  }
}
