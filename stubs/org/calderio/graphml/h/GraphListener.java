// Stand-in for the missing graph library: listener for structural changes of a graph, written
// from its callers.
package org.calderio.graphml.h;

public interface GraphListener {
  void onGraphEvent(GraphEvent event);
}
