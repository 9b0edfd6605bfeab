// Stand-in for the missing graph library: selection event of a Graph2D (a node, edge or bend
// changed its selection state), written from its callers.
package org.calderio.graphml.P;

import java.util.EventObject;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class Graph2DSelectionEvent extends EventObject {
  private final Object subject;

  public Graph2DSelectionEvent(Graph2D graph, Object subject) {
    super(graph);
    this.subject = subject;
  }

  /** Whether the subject is a node. */
  public boolean isNodeSelection() {
    return subject instanceof Node;
  }

  /** Whether the subject is an edge. */
  public boolean isEdgeSelection() {
    return subject instanceof Edge;
  }

  /** The node, edge or bend. */
  public Object getSubject() {
    return subject;
  }

  /** The graph. */
  public Graph2D getGraph() {
    return (Graph2D) getSource();
  }
}
