// Stand-in for the missing graph library: a grid of rows and columns whose cells nodes are put in, written from its
// callers. The grid is registered on the graph under GRID_KEY (get(graph)), the cell of each node under CELL_ID_KEY.
package org.calderio.graphml.grid;

import java.util.Collection;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PartitionOrientation;

public class PartitionGrid {

  /** Data provider key: get(graph) returns the grid. */
  public static final Object GRID_KEY = "org.calderio.graphml.grid.PartitionGrid.GRID_KEY";
  /** Data provider key: get(node) returns the CellId of the node. */
  public static final Object CELL_ID_KEY = "org.calderio.graphml.grid.PartitionGrid.CELL_ID_KEY";
  /** Key under which the orientation stage registers itself while it runs. */
  static final Object ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";

  private final ItemList rows = new ItemList();
  private final ItemList columns = new ItemList();
  private boolean rowPreparation;
  private boolean columnPreparation;

  public PartitionGrid(int rowCount, int columnCount) {
    for (int i = 0; i < rowCount; i++) {
      rows.add(new Row(i));
    }
    for (int i = 0; i < columnCount; i++) {
      columns.add(new Column(i));
    }
  }

  /** The grid registered on the graph; null if there is none. */
  public static PartitionGrid getGrid(LayoutGraph graph) {
    DataProvider provider = graph.getDataProvider(GRID_KEY);
    if (provider == null) {
      return null;
    }
    Object grid = provider.get(graph);
    return grid instanceof PartitionGrid ? (PartitionGrid) grid : null;
  }

  public ItemList getRows() {
    return rows;
  }

  public ItemList getColumns() {
    return columns;
  }

  public Row getRow(int index) {
    return (Row) rows.get(index);
  }

  public Column getColumn(int index) {
    return (Column) columns.get(index);
  }

  public CellId createCellId(Row row, Column column) {
    return new CellId(row, column);
  }

  public CellId createCellIdByIndex(int rowIndex, int columnIndex) {
    return new CellId(getRow(rowIndex), getColumn(columnIndex));
  }

  /** A cell id spanning all cells of the given rows and columns. */
  public CellId createMultiCellId(Collection<?> rows, Collection<?> columns) {
    return new CellId(rows, columns);
  }

  public boolean isRowPreparationEnabled() {
    return rowPreparation;
  }

  public boolean isColumnPreparationEnabled() {
    return columnPreparation;
  }

  /** Raises the minimum width of every column to the widest node put in only that column. */
  public void prepareColumns(LayoutGraph graph) {
    DataProvider cells = graph.getDataProvider(CELL_ID_KEY);
    if (cells == null) {
      return;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      CellId id = (CellId) cells.get(node);
      if (id != null && !id.isSpanning()) {
        Column col = id.getColumn();
        col.setMinimumWidth(Math.max(col.getMinimumWidth(), graph.getWidth(node)));
      }
    }
  }

  /** Raises the minimum height of every row to the tallest node put in only that row. */
  public void prepareRows(LayoutGraph graph) {
    DataProvider cells = graph.getDataProvider(CELL_ID_KEY);
    if (cells == null) {
      return;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      CellId id = (CellId) cells.get(node);
      if (id != null && !id.isSpanning()) {
        Row row = id.getRow();
        row.setMinimumHeight(Math.max(row.getMinimumHeight(), graph.getHeight(node)));
      }
    }
  }

  /** The orientation (0 to 3) of the orientation stage running on the graph; 0 if none runs. */
  public byte getOrientation(LayoutGraph graph) {
    PartitionOrientation stage = orientationStage(graph);
    return stage == null ? 0 : stage.getOrientation();
  }

  /** Whether the orientation stage running on the graph mirrors the layout. */
  public boolean isMirrored(LayoutGraph graph) {
    PartitionOrientation stage = orientationStage(graph);
    return stage != null && stage.hasFlag(stage.getOrientation());
  }

  private static PartitionOrientation orientationStage(LayoutGraph graph) {
    DataProvider provider = graph.getDataProvider(ORIENTATION_KEY);
    Object stage = provider == null ? null : provider.get(graph);
    return stage instanceof PartitionOrientation ? (PartitionOrientation) stage : null;
  }
}
