// Stand-in for the missing graph library: an ordered list of rows (top row first), written from its callers.
package org.calderio.graphml.grid;

public interface RowSequence {

  /** Creates a row of the given type, inserts it at index (0..size) and returns it. */
  NodeRow insertRow(byte type, int index);

  /** Removes the row at index. */
  void removeRow(int index);

  /** The number of rows. */
  int rowCount();

  /** The row at index. */
  NodeRow getRow(int index);
}
