// Stand-in for the missing graph library: selection event of a Graph2D (a node, edge or bend
// changed its selection state), written from its callers.
package org.calderio.graphml.P;

import java.util.EventObject;

public class ap extends EventObject {
  private final Object subject;

  public ap(V graph, Object subject) {
    super(graph);
    this.subject = subject;
  }

  /** Whether the subject is a node. */
  public boolean a() {
    return subject instanceof org.calderio.graphml.h.p;
  }

  /** Whether the subject is an edge. */
  public boolean b() {
    return subject instanceof org.calderio.graphml.h.d;
  }

  /** The node, edge or bend. */
  public Object c() {
    return subject;
  }

  /** The graph. */
  public V d() {
    return (V) getSource();
  }
}
