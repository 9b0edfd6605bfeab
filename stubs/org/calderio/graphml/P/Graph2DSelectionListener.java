// Stand-in for the missing graph library: listener for selection events of a Graph2D, written
// from its callers.
package org.calderio.graphml.P;

public interface Graph2DSelectionListener {
  void onGraph2DSelectionEvent(Graph2DSelectionEvent e);
}
