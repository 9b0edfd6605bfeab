// Stand-in for the missing graph library: listener for Graph2D events, written from its callers.
package org.calderio.graphml.P;

public interface Graph2DListener {
  void onGraph2DEvent(Graph2DEvent e);
}
