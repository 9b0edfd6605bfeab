// Stand-in for the missing graph library: the columns and rows of a grid a layout graph carries, written from its
// callers. The grid is registered on the graph under KEY (get(graph) returns it).
package org.calderio.graphml.grid;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.label.LayoutGraph;

public class GridInfo {

  /** Data provider key: get(graph) returns the GridInfo of the graph. */
  public static final Object KEY = "org.calderio.graphml.grid.GridInfo.KEY";

  /** Data provider key: get(node) returns the NodeMark of the node. */
  public static final Object MARK_KEY = "org.calderio.graphml.grid.GridInfo.MARK_KEY";

  private final ItemList columns = new ItemList();
  private final ItemList rows = new ItemList();

  /** The grid of the graph; null if it has none. */
  public static GridInfo of(LayoutGraph graph) {
    DataProvider provider = graph.getDataProvider(KEY);
    if (provider == null) {
      return null;
    }
    Object grid = provider.get(graph);
    return grid instanceof GridInfo ? (GridInfo) grid : null;
  }

  /** The columns ({@link Column}), left to right. */
  public ItemList columns() {
    return columns;
  }

  /** The rows ({@link Row}), top to bottom. */
  public ItemList rows() {
    return rows;
  }
}
