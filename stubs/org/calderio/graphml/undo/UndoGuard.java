// Stand-in for the missing graph library: brackets a series of changes of a Graph2D so that its
// listeners see them as one block (pre event at begin, post event at end), written from its
// callers.
package org.calderio.graphml.undo;
import org.calderio.graphml.P.Graph2D;

public class UndoGuard {
  private final Graph2D graph;
  private int depth;

  public UndoGuard(Graph2D graph) {
    this.graph = graph;
  }

  public void begin() {
    depth++;
    graph.firePreEvent(this);
  }

  public void end() {
    if (depth > 0) {
      depth--;
      graph.firePostEvent(this);
    }
  }
}
