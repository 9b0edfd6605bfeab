// Stand-in for the missing graph library: the grid cell(s) a node is put in: one row and column, or (spanning) all
// cells of several rows and columns, written from its callers.
package org.calderio.graphml.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CellId {

  /** One cell: a row and a column. */
  public static class Cell {
    public final Row row;
    public final Column column;

    public Cell(Row row, Column column) {
      this.row = row;
      this.column = column;
    }
  }

  private final List<Cell> cells;

  CellId(Row row, Column column) {
    this.cells = Collections.singletonList(new Cell(row, column));
  }

  /** All cells of the given rows and columns. */
  CellId(Collection<?> rows, Collection<?> columns) {
    List<Cell> list = new ArrayList<Cell>();
    for (Object r : rows) {
      for (Object c : columns) {
        list.add(new Cell((Row) r, (Column) c));
      }
    }
    this.cells = Collections.unmodifiableList(list);
  }

  /** Whether the id covers more than one cell. */
  public boolean isSpanning() {
    return cells.size() > 1;
  }

  public Collection<Cell> getCells() {
    return cells;
  }

  /** The row of the (first) cell. */
  public Row getRow() {
    return cells.get(0).row;
  }

  /** The column of the (first) cell. */
  public Column getColumn() {
    return cells.get(0).column;
  }
}
