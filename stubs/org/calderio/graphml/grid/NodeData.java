// Stand-in for the missing graph library: row layout data of a node (the row it is in), written from its callers.
package org.calderio.graphml.grid;

public interface NodeData {

  /** The index of the row the node is in. */
  int getRowIndex();
}
