// Stand-in for the missing graph library: Graph2D event, a property change (e.g. "realizer") of a
// node or edge of a Graph2D, written from its callers.
package org.calderio.graphml.P;

import java.beans.PropertyChangeEvent;

public class Graph2DEvent extends PropertyChangeEvent {
  private final Object subject;

  public Graph2DEvent(Graph2D graph, Object subject, String property, Object oldValue, Object newValue) {
    super(graph, property, oldValue, newValue);
    this.subject = subject;
  }

  /** The graph. */
  public Graph2D getGraph() {
    return (Graph2D) getSource();
  }

  /** The node or edge whose property changed. */
  public Object getSubject() {
    return subject;
  }

}
