// Stand-in for the missing graph library: a layout algorithm on a layout graph, written from its callers.
// Also reached as label.CoreLayouter by the in-tree library files.
package org.calderio.graphml.label;

public interface Layouter {
  /** Data provider key: marks (getBool) the nodes a layouter should handle, e.g. the selected ones. */
  Object NODE_SCOPE_KEY = "org.calderio.graphml.label.X.SELECTED_NODES";

  /** Data provider key: marks (getBool) the edges a layouter should handle. */
  Object EDGE_SCOPE_KEY = "org.calderio.graphml.label.X.SELECTED_EDGES";

  /** Whether this layouter can lay out the graph. */
  boolean canLayout(LayoutGraph graph);

  /** Computes a layout and writes it into the graph. */
  void doLayout(LayoutGraph graph);
}
