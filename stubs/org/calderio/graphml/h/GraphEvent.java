// Stand-in for the missing graph library: event telling graph listeners of a structural change,
// written from its callers. The type codes are the ones the callers switch on.
package org.calderio.graphml.h;

import java.util.EventObject;

public class GraphEvent extends EventObject {
  public static final int NODE_CREATION = 0;
  public static final int EDGE_CREATION = 1;
  public static final int PRE_NODE_REMOVAL = 2;
  public static final int POST_NODE_REMOVAL = 3;
  public static final int PRE_EDGE_REMOVAL = 4;
  public static final int POST_EDGE_REMOVAL = 5;
  public static final int NODE_REINSERTION = 6;
  public static final int EDGE_REINSERTION = 7;
  public static final int PRE_EDGE_CHANGE = 8;
  public static final int POST_EDGE_CHANGE = 9;
  public static final int SUBGRAPH_INSERTION = 10;
  public static final int SUBGRAPH_REMOVAL = 11;
  public static final int PRE_EVENT = 12;
  public static final int POST_EVENT = 13;

  private final int type;
  private final Object data;

  public GraphEvent(Object graph, int type, Object data) {
    super(graph);
    this.type = type;
    this.data = data;
  }

  /** The type code of this event. */
  public int getType() {
    return type;
  }

  /** The node, edge, node list or event id the event is about. */
  public Object getData() {
    return data;
  }

  /** The graph that fired the event. */
  public Graph getGraph() {
    return (Graph) getSource();
  }

  @Override
  public String toString() {
    return "GraphEvent[type=" + type + ", data=" + data + "]";
  }
}
