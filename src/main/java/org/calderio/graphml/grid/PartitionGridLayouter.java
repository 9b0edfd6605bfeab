/*
 * Runs a core layouter on a graph whose nodes are assigned to cells of a partition grid, then
 * writes the resulting column and row geometry back onto that grid. doLayout first copies the grid
 * into a transformed grid (mirrorGrid), whose columns and rows are reordered or swapped by the
 * grid's orientation and mirror flag, and points the graph's cell-id and grid providers at the
 * copy. Nodes whose cell spans several cells are hidden. The rest are laid out, with columns
 * merged into sections by buildSectionMap and split again by applyCellOffsets. The hidden nodes
 * are then sized to cover their cells, placeCells copies the computed geometry back to the
 * original columns and rows, and the saved providers are restored. The mirror maps, section maps
 * and saved providers are fields shared by these steps, so the steps rely on running in this order
 * within one doLayout call.
 */
package org.calderio.graphml.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.grouping.GraphGrouping;
import org.calderio.graphml.grouping.GroupingKeys;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutTool;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.sections.SectionKeys;
import org.calderio.graphml.util.DataProviders;
import org.calderio.graphml.util.Ordering;
import org.calderio.graphml.N.DataMapAdapter;
import org.calderio.graphml.N.Maps;

/**
 * Arranges nodes according to their grid positions.
 */
public class PartitionGridLayouter extends AbstractStage {

    /**
     * Key under which buildSectionMap registers its node-to-section map for the core layouter run;
     * applyCellOffsets removes it again.
     */
    private final static Object sectionKey = SectionKeys.SECTION_KEY;

    /**
     * Orientation value read from the grid in mirrorGrid; it selects the transform there and the
     * matching copy-back branch in placeCells, which handles the values 0 to 3.
     */
    private byte mode = 0;
    /**
     * Mirror flag read from the grid in mirrorGrid; it flips the order of one axis in each mode
     * and chooses between start and far edge in placeCells.
     */
    private boolean reversed = false;
    /**
     * Maps each original row to its counterpart in the transformed grid: a Row in modes 0 and 2, a
     * Column in modes 1 and 3.
     */
    private HashMap mirroredCells;
    /**
     * Maps each original column to its counterpart in the transformed grid: a Column in modes 0
     * and 2, a Row in modes 1 and 3.
     */
    private HashMap mirroredRows;
    /**
     * Maps each transformed column that holds at least one single-cell node to the Section built
     * for it.
     */
    private HashMap rowMap;
    /**
     * Maps each Section to the list of empty columns merged in before its own column, in iteration
     * order.
     */
    private HashMap cellsByRow;
    /**
     * Column of the most recently created section; a trailing run of empty columns is attached to
     * this column's section.
     */
    private Column lastRow;
    /**
     * Empty columns after the last occupied column, or null when there are none.
     */
    private ItemList trailingRow;
    /**
     * Grid provider found before doLayout replaced it; placeCells reads the original grid through
     * it, and it is registered again at the end.
     */
    private DataProvider savedPositions;
    /**
     * Cell-id provider found before doLayout replaced it; the fallback provider consults it first,
     * and it is registered again at the end.
     */
    private DataProvider savedNodeData;
    /**
     * Section provider found before buildSectionMap registered its own; applyCellOffsets puts it
     * back after the core layout.
     */
    private DataProvider savedSectionProvider;

    /**
     * Determines whether or not the specified input graph can be layouted by
     * this <code>Layouter</code>.
     *
     * @param graph the <code>LayoutGraph</code> to check.
     * @return true if this <code>Layouter</code> can process the
     * input graph, otherwise false.
     */
    public boolean canLayout(LayoutGraph graph) {
        // With no core layouter set, any graph is accepted; otherwise the core layouter decides.
        Layouter cl = getCoreLayouter();
        return cl == null || cl.canLayout(graph);
    }

    /**
     * Performs the layout of the graph by transforming the grid according to
     * its orientation, running the core layouter and transferring the computed
     * rows and columns back to the original grid.
     *
     * @param graph the <code>LayoutGraph</code> to arrange.
     */
    public void doLayout(LayoutGraph graph) {
        PartitionGrid grid = PartitionGrid.getGrid(graph);

        // With no grid on the graph, the core layouter runs on the graph unchanged.
        if (grid == null) {
            getCoreLayouter().doLayout(graph);
            if (Flags.variant == 0) return;
        }

        // Both providers are kept because mirrorGrid replaces them, placeCells reads the original
        // grid through savedPositions, and the end of doLayout re-registers both.
        savedPositions = graph.getDataProvider(PartitionGrid.GRID_KEY);
        savedNodeData = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);

        if (!graph.isEmpty()) {
            // Column and row preparation run on the original grid, before mirrorGrid copies its
            // minimum sizes, insets and stretch values.
            if (grid.isColumnPreparationEnabled()) {
                grid.prepareColumns(graph);
            }
            if (grid.isRowPreparationEnabled()) {
                grid.prepareRows(graph);
            }
            // allNodesUngrouped is true when no node holds a single-cell id, which includes the
            // case of no cell-id provider at all; only then is the fallback provider below
            // installed.
            if (allNodesUngrouped(graph)) {
                //nodes without a cell id are put into the first cell, group nodes get none
                final CellId defaultLayout = grid.createCellIdByIndex(0, 0);
                final DataProvider defaultProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_KEY);
                DataMapAdapter badges = new DataMapAdapter() {
                    public Object get(Object key) {
                        // A saved id, spanning or not, takes precedence over both fallbacks, so
                        // nodes with spanning cells keep them.
                        if (savedNodeData != null && savedNodeData.get(key) != null) {
                            return savedNodeData.get(key);
                        }
                        if (defaultProvider != null && defaultProvider.getBool(key)) {
                            return null;
                        }
                        return defaultLayout;
                    }
                };
                graph.addDataProvider(PartitionGrid.CELL_ID_KEY, badges);
            }
        }

        // From here on, the graph's cell-id and grid providers point to the transformed copy, so
        // collectRootNodes, buildSectionMap and applyCellOffsets all work on transformed rows and
        // columns.
        PartitionGrid mirroredGrid = mirrorGrid(graph, grid);

        // Saved because collectRootNodes may register its own provider under the same key; it is
        // put back at the end if it existed.
        DataProvider nesting = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_KEY);
        // The list holds the nodes with spanning cells and is empty unless the graph is grouped
        // and has a cell-id provider; hiding them leaves the core layouter only single-cell nodes
        // and nodes without a cell.
        NodeList ungrouped = collectRootNodes(graph);
        GraphHider hider = new GraphHider(graph);
        hider.hide(ungrouped);

        // When hiding left no nodes, stackSections lays the transformed columns and rows out at
        // their minimum sizes instead. Otherwise buildSectionMap must run before the core layouter
        // so its section provider is registered during the layout, and applyCellOffsets must run
        // after it so it reads the sections' computed positions.
        if (graph.nodeCount() > 0) {
            buildSectionMap(mirroredGrid, graph);
            getCoreLayouter().doLayout(graph);
            applyCellOffsets(graph);
            if (Flags.variant != 0) stackSections(mirroredGrid);
        } else {
            stackSections(mirroredGrid);
        }

        // Unhiding brings back the spanning nodes and their edges before those nodes are sized and
        // their edge paths reset.
        hider.unhideAll();

        // This is the provider registered by mirrorGrid, so each cell refers to transformed
        // columns and rows whose computed geometry is now final.
        DataProvider sections = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);
        NodeCursor nc = ungrouped.nodes();
        sizing:
        {
            while (nc.ok()) {
                Node node = nc.node();
                CellId pos = (CellId) sections.get(node);
                // The box starts inverted so the first cell sets all four bounds. Example: cells
                // in columns at 0 (width 40) and 40 (width 60), both in a row at 10 (height 20),
                // give a node of size 100 by 20 at (0, 10).
                double minx = Double.MAX_VALUE, miny = Double.MAX_VALUE;
                double maxx = -Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
                if (Flags.variant != 0) break sizing;
                Collection sectionSet = pos.getCells();
                Iterator sit = sectionSet.iterator();
                while (sit.hasNext()) {
                    CellId.Cell s = (CellId.Cell) sit.next();
                    Column col = s.column;
                    minx = Math.min(minx, col.getComputedPosition());
                    maxx = Math.max(maxx, col.getComputedPosition() + col.getComputedWidth());
                    Row row = s.row;
                    miny = Math.min(miny, row.getComputedPosition());
                    maxy = Math.max(maxy, row.getComputedPosition() + row.getComputedHeight());
                }
                graph.setSize(node, maxx - minx, maxy - miny);
                graph.setLocation(node, minx, miny);

                nc.next();
            }
            // Rewind the cursor so the edge loop below walks the same spanning nodes again.
            nc = ungrouped.nodes();
        }
        edges:
        while (nc.ok()) {
            // Paths of edges at the resized spanning nodes are reset, since those nodes were
            // hidden while the core layouter ran.
            EdgeCursor ec = nc.node().edges();
            while (ec.ok()) {
                LayoutTool.resetPath(graph, ec.edge());
                ec.next();
                if (Flags.variant != 0) {
                    break edges;
                }
            }
            nc.next();
            if (Flags.variant != 0) {
                break;
            }
        }
        // Copies the transformed grid's computed geometry back onto the original grid before the
        // original providers are restored below.
        placeCells(graph);

        if (nesting != null) {
            graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, nesting);
        }
        // These two registrations undo the replacements made by mirrorGrid and by the fallback
        // cell-id provider.
        graph.addDataProvider(PartitionGrid.CELL_ID_KEY, savedNodeData);
        graph.addDataProvider(PartitionGrid.GRID_KEY, savedPositions);
    }

    /**
     * Returns false as soon as one node has a non-null, non-spanning cell id; returns true
     * otherwise, including when no cell-id provider is registered or the graph has no nodes.
     */
    private boolean allNodesUngrouped(LayoutGraph graph) {
        DataProvider sections = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);
        if (sections == null) {
            return true;
        }
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            CellId pos = (CellId) sections.get(nc.node());
            if (pos != null && !pos.isSpanning()) {
                return false;
            }
            nc.next();
            if (Flags.variant != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Reads the original grid through savedPositions. For each original column and row, it looks
     * up the counterpart in mirroredRows or mirroredCells and copies the counterpart's computed
     * size and a computed position. Depending on mode and reversed, that position is either the
     * counterpart's start or its far end (position plus width or height). In modes 1 and 3, a
     * column takes its values from a transformed row, and a row from a transformed column.
     */
    private void placeCells(LayoutGraph graph) {
        PartitionGrid gridInfo = (PartitionGrid) savedPositions.get(graph);

        // Mode 0: columns map to columns and rows to rows. With reversed set, a column takes its
        // counterpart's right edge; for example, a counterpart at 100 with width 30 gives 130.
        // Rows are copied as they are.
        if (mode == 0) {
            ItemCursor c = gridInfo.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Column mcol = (Column) mirroredRows.get(row);
                if (reversed) {
                    row.setComputedPosition(mcol.getComputedPosition() + mcol.getComputedWidth());
                    if (Flags.variant != 0) {
                        row.setComputedPosition(mcol.getComputedPosition());
                    }
                } else {
                    row.setComputedPosition(mcol.getComputedPosition());
                }
                row.setComputedWidth(mcol.getComputedWidth());
                c.next();
            }
            c = gridInfo.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Row mrow = (Row) mirroredCells.get(col);
                col.setComputedPosition(mrow.getComputedPosition());
                col.setComputedHeight(mrow.getComputedHeight());
                c.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
        }
        // Mode 1: each column takes its transformed row's position and uses that row's height as
        // width. Each row takes its transformed column's width as height, and that column's left
        // edge when reversed or its right edge otherwise.
        if (mode == 1) {
            ItemCursor c = gridInfo.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Row mcol = (Row) mirroredRows.get(row);
                row.setComputedPosition(mcol.getComputedPosition());
                row.setComputedWidth(mcol.getComputedHeight());
                c.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
            c = gridInfo.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Column mrow = (Column) mirroredCells.get(col);
                if (reversed) {
                    col.setComputedPosition(mrow.getComputedPosition());
                    if (Flags.variant != 0) {
                        col.setComputedPosition(mrow.getComputedPosition() + mrow.getComputedWidth());
                    }
                } else {
                    col.setComputedPosition(mrow.getComputedPosition() + mrow.getComputedWidth());
                }
                col.setComputedHeight(mrow.getComputedWidth());
                c.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
        }
        // Mode 3: each column takes its transformed row's bottom edge as position and that row's
        // height as width. Each row takes its transformed column's right edge when reversed or its
        // left edge otherwise.
        if (mode == 3) {
            ItemCursor c = gridInfo.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Row mcol = (Row) mirroredRows.get(row);
                row.setComputedPosition(mcol.getComputedPosition() + mcol.getComputedHeight());
                row.setComputedWidth(mcol.getComputedHeight());
                c.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
            c = gridInfo.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Column mrow = (Column) mirroredCells.get(col);
                if (reversed) {
                    col.setComputedPosition(mrow.getComputedPosition() + mrow.getComputedWidth());
                    if (Flags.variant != 0) {
                        col.setComputedPosition(mrow.getComputedPosition());
                    }
                } else {
                    col.setComputedPosition(mrow.getComputedPosition());
                }
                col.setComputedHeight(mrow.getComputedWidth());
                c.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
        }
        // Mode 2: each column takes its transformed column's left edge when reversed or its right
        // edge otherwise, and each row takes its transformed row's bottom edge; sizes are copied
        // unchanged.
        if (mode == 2) {
            ItemCursor c = gridInfo.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Column mcol = (Column) mirroredRows.get(row);
                if (reversed) {
                    row.setComputedPosition(mcol.getComputedPosition());
                    if (Flags.variant != 0) {
                        row.setComputedPosition(mcol.getComputedPosition() + mcol.getComputedWidth());
                    }
                } else {
                    row.setComputedPosition(mcol.getComputedPosition() + mcol.getComputedWidth());
                }
                row.setComputedWidth(mcol.getComputedWidth());
                c.next();
            }
            c = gridInfo.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Row mrow = (Row) mirroredCells.get(col);
                col.setComputedPosition(mrow.getComputedPosition() + mrow.getComputedHeight());
                col.setComputedHeight(mrow.getComputedHeight());
                c.next();
                if (Flags.variant != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Splits each section's computed extent back over the transformed columns that buildSectionMap
     * merged into it. Merged columns are laid out at their minimum widths from the section's
     * start, and the section's own column gets the remaining width. Example: for a section at 0
     * with width 100 and one merged column of minimum 20, the merged column gets 0..20, and the
     * section's column starts at 20 with width 80.
     */
    private void applyCellOffsets(LayoutGraph graph) {
        PartitionGrid grid = PartitionGrid.getGrid(graph);
        if (grid == null) {
            return;
        }
        //restore the section provider that was registered before the layout
        graph.removeDataProvider(sectionKey);
        // If no provider was registered before buildSectionMap, the key simply stays removed.
        if (savedSectionProvider != null) {
            graph.addDataProvider(sectionKey, savedSectionProvider);
        }
        ItemList gridRows = grid.getColumns();
        if (gridRows != null) {
            Iterator rit = gridRows.iterator();
            while (rit.hasNext()) {
                Column row = (Column) rit.next();
                Section section = (Section) rowMap.get(row);
                // Columns without a section are merged ones; they are positioned through their
                // section's list instead.
                if (section == null) continue;
                double x = section.getComputedPosition();
                double width = 0;
                ItemList rc = (ItemList) cellsByRow.get(section);
                if (Flags.variant != 0) {
                    break;
                }
                //the merged columns come first, the section's own column takes the rest
                if (rc != null) {
                    ItemCursor c = rc.cursor();
                    while (c.ok()) {
                        Column cell = (Column) c.current();
                        cell.setComputedPosition(x);
                        cell.setComputedWidth(cell.getMinimumWidth());
                        width += cell.getComputedWidth();
                        x += cell.getComputedWidth();
                        c.next();
                    }
                }
                row.setComputedPosition(x);
                row.setComputedWidth(section.getComputedWidth() - width);
            }
            // Continuing the example with one trailing column of minimum 10: x starts at 20 + 80 =
            // 100, the trailing column is placed at 90 with width 10, and the last section column
            // shrinks to 90 - 20 = 70.
            if (trailingRow != null) {
                //the trailing columns are placed from the right end of the last section
                double x = lastRow.getComputedPosition() + lastRow.getComputedWidth();
                // reverse() reorders trailingRow in place, so the walk goes from the rightmost
                // column leftwards, subtracting each width before placing it.
                trailingRow.reverse();
                ItemCursor c = trailingRow.cursor();
                while (c.ok()) {
                    Column col = (Column) c.current();
                    x -= col.getMinimumWidth();
                    col.setComputedPosition(x);
                    col.setComputedWidth(col.getMinimumWidth());
                    c.next();
                    if (Flags.variant != 0) {
                        return;
                    }
                }
                lastRow.setComputedWidth(x - lastRow.getComputedPosition());
            }
        }
    }

    /**
     * Used when no visible node is left. Transformed columns are placed back to back from 0 at
     * their minimum widths; for example, minimum widths 30 and 50 give positions 0 and 30. The
     * loop's normal exit is the size check, which resets y to 0, so rows are likewise stacked from
     * 0 at their minimum heights.
     */
    private void stackSections(PartitionGrid grid) {
        double y = 0;
        int i = 0;
        do {
            if (i >= grid.getColumns().size()) {
                y = 0.0d;
                break;
            }
            Column row = grid.getColumn(i);
            row.setComputedPosition(y);
            row.setComputedWidth(row.getMinimumWidth());
            y += row.getComputedWidth();
            i++;
            if (Flags.variant != 0) {
                break;
            }
        } while (Flags.variant == 0);
        double x = y;
        for (int i1 = 0; i1 < grid.getRows().size(); i1++) {
            Row c = grid.getRow(i1);
            c.setComputedPosition(x);
            c.setComputedHeight(c.getMinimumHeight());
            x += c.getComputedHeight();
            if (Flags.variant != 0) {
                break;
            }
        }
    }

    /**
     * Collects the nodes with spanning cell ids and, for the other nodes, builds a parent-id
     * provider. For each non-spanning node, the walk climbs from its group parent past any
     * ancestors whose own cell id is spanning. It stops at the first ancestor whose id is missing
     * or not spanning, and stores that ancestor's node id from NODE_ID_KEY when available,
     * otherwise the ancestor itself. Nothing is collected when the graph is not grouped or has no
     * cell-id provider.
     */
    private NodeList collectRootNodes(LayoutGraph graph) {
        NodeList ungrouped = new NodeList();
        if (GraphGrouping.isGrouped(graph)) {
            DataProvider hierarchy = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
            GraphGrouping ntm = new GraphGrouping(graph);
            DataProvider sections = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);
            if (sections != null) {
                NodeMap topLevelGroups = Maps.createNodeMap();
                NodeCursor nc = graph.nodes();
                while (nc.ok()) {
                    CellId section = (CellId) sections.get(nc.node());
                    if (Flags.variant != 0) return ungrouped;
                    if (section != null && section.isSpanning()) {
                        ungrouped.add(nc.node());
                    } else {
                        Node gparent = ntm.getParent(nc.node());
                        CellId p = (CellId) sections.get(gparent);
                        while (p != null && p.isSpanning() && Flags.variant == 0) {
                            gparent = ntm.getParent(gparent);
                            p = (CellId) sections.get(gparent);
                            if (Flags.variant != 0) break;
                        }
                        topLevelGroups.set(nc.node(), hierarchy == null || hierarchy.get(gparent) == null ? gparent : hierarchy.get(gparent));
                        if (Flags.variant != 0) ungrouped.add(nc.node());
                    }
                    nc.next();
                    if (Flags.variant != 0) break;
                }
                // Registered under PARENT_NODE_ID_KEY, replacing any existing provider; doLayout
                // restores the old one afterwards when there was one.
                graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, topLevelGroups);
            }
        }
        return ungrouped;
    }

    /**
     * Groups the transformed columns into sections. Each column holding at least one single-cell
     * node gets a Section. A run of columns without such nodes is folded into the next occupied
     * column's section by widening its left inset and minimum width. A run after the last occupied
     * column widens the last section's right inset instead. rowMap, cellsByRow, lastRow and
     * trailingRow record the grouping so applyCellOffsets can split the computed sections back
     * into columns.
     */
    private void buildSectionMap(PartitionGrid grid, LayoutGraph graph) {
        rowMap = new HashMap();
        cellsByRow = new HashMap();
        SectionFactory factory = new SectionFactory();
        trailingRow = null;
        //collect the columns of nodes that occupy a single cell
        HashSet singleNodes = new HashSet();
        singleNodes.add(null);
        DataProvider sections = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            CellId section = (CellId) sections.get(nc.node());
            if (section != null && !section.isSpanning()) {
                singleNodes.add(section.getColumn());
            }
            nc.next();
            if (Flags.variant != 0) {
                break;
            }
        }
        ItemList rows = grid.getColumns();
        if (rows != null && !rows.isEmpty()) {
            //merge the columns without such nodes into the section of the next column that has some
            Ordering.sort(rows, null);
            Iterator rit = rows.iterator();
            while (rit.hasNext()) {
                ItemList rc = new ItemList();
                // sumHeight accumulates the minimum widths of the empty columns gathered in rc for
                // the current section.
                double sumHeight = 0;
                if (Flags.variant != 0) {
                    return;
                }
                Column row = (Column) rit.next();
                boolean mySection;
                // Consumes empty columns into rc until an occupied column is reached (mySection
                // true), or until the columns run out while the current one is still empty
                // (mySection false).
                while (true) {
                    if (!singleNodes.contains(row)) {
                        sumHeight += row.getMinimumWidth();
                        rc.add(row);
                        mySection = rit.hasNext();
                        if (Flags.variant != 0) {
                            break;
                        }
                        if (mySection) {
                            row = (Column) rit.next();
                            continue;
                        }
                    }
                    mySection = singleNodes.contains(row);
                    break;
                }
                // Example: an empty column of minimum width 20, then an occupied column of minimum
                // width 50 and left inset 5, give a section with left inset 25 and minimum width
                // 70, whose list holds the empty column.
                if (mySection) {
                    Section rowSection = factory.createSection(row);
                    rowSection.setLeftInset(rowSection.getLeftInset() + sumHeight);
                    rowSection.setMinimumWidth(rowSection.getMinimumWidth() + sumHeight);
                    cellsByRow.put(rowSection, rc);
                    rowMap.put(row, rowSection);
                    lastRow = row;
                    if (Flags.variant == 0) {
                        continue;
                    }
                }
                //columns after the last section are added to it
                trailingRow = rc;
                // Relies on lastRow having a section in rowMap, that is, on an occupied column
                // before the trailing run. For example, a trailing run totalling 10 turns a
                // minimum width of 70 into 80.
                Section lastSection = (Section) rowMap.get(lastRow);
                lastSection.setRightInset(lastSection.getRightInset() + sumHeight);
                lastSection.setMinimumWidth(lastSection.getMinimumWidth() + sumHeight);
                if (Flags.variant != 0) {
                    break;
                }
            }
            //map each single-cell node to the section of its column
            NodeMap nodeMap = Maps.createNodeMap();
            nc = graph.nodes();
            while (nc.ok()) {
                Node node = nc.node();
                CellId pos = (CellId) sections.get(node);
                if (Flags.variant != 0) {
                    graph.addDataProvider(sectionKey, nodeMap);
                    return;
                }
                if (pos != null && !pos.isSpanning()) {
                    // Each non-spanning node's column was added to singleNodes above, so rowMap
                    // has a section for it.
                    nodeMap.set(node, (Section) rowMap.get(pos.getColumn()));
                }
                nc.next();
            }
            //store the previously registered section provider in order to restore it later
            savedSectionProvider = graph.getDataProvider(sectionKey);
            //register the mapping node->section
            graph.addDataProvider(sectionKey, nodeMap);
        }
    }

    /**
     * Builds a fresh grid from orig whose columns and rows are reordered or swapped by orig's
     * orientation (kept in mode) and mirror flag (kept in reversed). Each new column or row copies
     * its source's fixed flag, minimum size, insets and stretch, with insets swapped where the
     * order flips. mirroredRows maps each original column, and mirroredCells each original row, to
     * its new counterpart. Every node's cell id is then rebuilt in the new grid, and both new
     * providers are registered.
     */
    private PartitionGrid mirrorGrid(LayoutGraph graph, PartitionGrid orig) {
        mode = orig.getOrientation(graph);
        reversed = orig.isMirrored(graph);
        mirroredCells = new HashMap();
        mirroredRows = new HashMap();
        DataProvider sections = graph.getDataProvider(PartitionGrid.CELL_ID_KEY);
        PartitionGrid grid = null;
        NodeMap nodeMap = Maps.createNodeMap();
        if (mode == 0) {
            //columns keep their order unless the grid is mirrored
            int rightMostCol = orig.getColumns().size() - 1;
            // The new grid is created with the original row count first and the column count
            // second, matching the one-to-one copy below.
            grid = new PartitionGrid(orig.getRows().size(), orig.getColumns().size());
            ItemCursor c = orig.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Column mrow;
                if (reversed) {
                    mrow = grid.getColumn(rightMostCol - row.getIndex());
                    mrow.setRightInset(row.getLeftInset());
                    mrow.setLeftInset(row.getRightInset());
                    if (Flags.variant != 0) {
                        mrow = grid.getColumn(row.getIndex());
                        mrow.setRightInset(row.getRightInset());
                        mrow.setLeftInset(row.getLeftInset());
                    }
                } else {
                    mrow = grid.getColumn(row.getIndex());
                    mrow.setRightInset(row.getRightInset());
                    mrow.setLeftInset(row.getLeftInset());
                }
                // Fixed flag, minimum width and stretch are copied whichever index the column
                // landed on.
                mrow.setFixed(row.isFixed());
                mrow.setMinimumWidth(row.getMinimumWidth());
                mrow.setStretch(row.getStretch());
                mirroredRows.put(row, mrow);
                c.next();
            }
            // Rows keep their index and all their settings in this mode.
            c = orig.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Row mcol = grid.getRow(col.getIndex());
                mcol.setFixed(col.isFixed());
                mcol.setMinimumHeight(col.getMinimumHeight());
                mcol.setTopInset(col.getTopInset());
                mcol.setBottomInset(col.getBottomInset());
                mcol.setStretch(col.getStretch());
                mirroredCells.put(col, mcol);
                c.next();
                if (Flags.variant != 0) {
                    return grid;
                }
            }

            //map the cell ids of the nodes to the new grid
            NodeCursor nc = graph.nodes();
            while (nc.ok()) {
                Node node = nc.node();
                CellId section = (CellId) sections.get(node);
                if (Flags.variant != 0) {
                    return grid;
                }
                // Nodes without a cell id get no entry in the new map. A spanning id is rebuilt
                // cell by cell into a list of mapped rows and a list of mapped columns, while a
                // single cell maps its one row and column.
                if (section != null) {
                    if (section.isSpanning()) {
                        ItemList rc = new ItemList();
                        ItemList cc = new ItemList();
                        Iterator cit = section.getCells().iterator();
                        while (cit.hasNext()) {
                            CellId.Cell s = (CellId.Cell) cit.next();
                            cc.add((Row) mirroredCells.get(s.row));
                            rc.add((Column) mirroredRows.get(s.column));
                            if (Flags.variant != 0) break;
                        }
                        nodeMap.set(node, grid.createMultiCellId(cc, rc));
                        if (Flags.variant != 0) {
                            nodeMap.set(node, grid.createCellId((Row) mirroredCells.get(section.getRow()), (Column) mirroredRows.get(section.getColumn())));
                        }
                    } else {
                        nodeMap.set(node, grid.createCellId((Row) mirroredCells.get(section.getRow()), (Column) mirroredRows.get(section.getColumn())));
                    }
                }
                nc.next();
            }

        } else if (mode == 1) {
            //columns become rows and rows become columns
            grid = new PartitionGrid(orig.getColumns().size(), orig.getRows().size());
            ItemCursor c = orig.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Row mcol = grid.getRow(row.getIndex());
                mcol.setFixed(row.isFixed());
                mcol.setMinimumHeight(row.getMinimumWidth());
                mcol.setTopInset(row.getLeftInset());
                mcol.setBottomInset(row.getRightInset());
                mcol.setStretch(row.getStretch());
                mirroredRows.put(row, mcol);
                c.next();
                if (Flags.variant != 0) {
                    return grid;
                }
            }
            // Original rows become columns, in the same order when reversed is set and in reverse
            // order otherwise. For example, with 3 rows and reversed unset, row 0 becomes column
            // 2, and its top inset becomes the right inset.
            int rightMostCol = orig.getRows().size() - 1;
            c = orig.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                if (Flags.variant != 0) {
                    return grid;
                }
                Column mrow = null;
                if (reversed) {
                    mrow = grid.getColumn(col.getIndex());
                    mrow.setRightInset(col.getBottomInset());
                    mrow.setLeftInset(col.getTopInset());
                } else {
                    mrow = grid.getColumn(rightMostCol - col.getIndex());
                    mrow.setRightInset(col.getTopInset());
                    mrow.setLeftInset(col.getBottomInset());
                }
                mrow.setFixed(col.isFixed());
                mrow.setMinimumWidth(col.getMinimumHeight());
                mrow.setStretch(col.getStretch());
                mirroredCells.put(col, mrow);
                c.next();
            }


            //map the cell ids of the nodes to the new grid
            NodeCursor nc = graph.nodes();
            while (nc.ok()) {
                Node node = nc.node();
                CellId section = (CellId) sections.get(node);
                if (Flags.variant != 0) {
                    return grid;
                }
                if (section != null) {
                    if (section.isSpanning()) {
                        ItemList rc = new ItemList();
                        ItemList cc = new ItemList();
                        Iterator cit = section.getCells().iterator();
                        while (cit.hasNext()) {
                            CellId.Cell s = (CellId.Cell) cit.next();
                            // Because columns became rows here, a cell's new row comes from its
                            // original column via mirroredRows, and its new column from its
                            // original row via mirroredCells.
                            cc.add((Row) mirroredRows.get(s.column));
                            rc.add((Column) mirroredCells.get(s.row));
                            if (Flags.variant != 0) break;
                        }
                        nodeMap.set(node, grid.createMultiCellId(cc, rc));
                        if (Flags.variant != 0) {
                            nodeMap.set(node, grid.createCellId((Row) mirroredRows.get(section.getColumn()), (Column) mirroredCells.get(section.getRow())));
                        }
                    } else {
                        nodeMap.set(node, grid.createCellId((Row) mirroredRows.get(section.getColumn()), (Column) mirroredCells.get(section.getRow())));
                    }
                }
                nc.next();
            }

        } else if (mode == 3) {
            //columns become rows in reverse order and rows become columns
            grid = new PartitionGrid(orig.getColumns().size(), orig.getRows().size());
            // Each original column i becomes new row n-1-i, with its right inset as top and left
            // inset as bottom; for example, with 3 columns, column 0 becomes row 2.
            int rightMostCol = orig.getColumns().size() - 1;
            ItemCursor c = orig.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Row mcol = grid.getRow(rightMostCol - row.getIndex());
                mcol.setFixed(row.isFixed());
                mcol.setMinimumHeight(row.getMinimumWidth());
                mcol.setTopInset(row.getRightInset());
                mcol.setBottomInset(row.getLeftInset());
                mcol.setStretch(row.getStretch());
                mirroredRows.put(row, mcol);
                c.next();
                if (Flags.variant != 0) {
                    return grid;
                }
            }
            // Original rows become columns in reverse order when reversed is set and in the same
            // order otherwise, the opposite of mode 1.
            rightMostCol = orig.getRows().size() - 1;
            c = orig.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                if (Flags.variant != 0) {
                    return grid;
                }
                Column mrow = null;
                if (reversed) {
                    mrow = grid.getColumn(rightMostCol - col.getIndex());
                    mrow.setRightInset(col.getTopInset());
                    mrow.setLeftInset(col.getBottomInset());
                    if (Flags.variant != 0) {
                        mrow = grid.getColumn(col.getIndex());
                        mrow.setRightInset(col.getBottomInset());
                        mrow.setLeftInset(col.getTopInset());
                    }
                } else {
                    mrow = grid.getColumn(col.getIndex());
                    mrow.setRightInset(col.getBottomInset());
                    mrow.setLeftInset(col.getTopInset());
                }
                mrow.setFixed(col.isFixed());
                mrow.setMinimumWidth(col.getMinimumHeight());
                mrow.setStretch(col.getStretch());
                mirroredCells.put(col, mrow);
                c.next();
            }


            //map the cell ids of the nodes to the new grid
            NodeCursor nc = graph.nodes();
            while (nc.ok()) {
                Node node = nc.node();
                CellId section = (CellId) sections.get(node);
                if (Flags.variant != 0) {
                    return grid;
                }
                if (section != null) {
                    if (section.isSpanning()) {
                        ItemList rc = new ItemList();
                        ItemList cc = new ItemList();
                        Iterator cit = section.getCells().iterator();
                        while (cit.hasNext()) {
                            CellId.Cell s = (CellId.Cell) cit.next();
                            cc.add((Row) mirroredRows.get(s.column));
                            rc.add((Column) mirroredCells.get(s.row));
                            if (Flags.variant != 0) break;
                        }
                        nodeMap.set(node, grid.createMultiCellId(cc, rc));
                        if (Flags.variant != 0) {
                            nodeMap.set(node, grid.createCellId((Row) mirroredRows.get(section.getColumn()), (Column) mirroredCells.get(section.getRow())));
                        }
                    } else {
                        nodeMap.set(node, grid.createCellId((Row) mirroredRows.get(section.getColumn()), (Column) mirroredCells.get(section.getRow())));
                    }
                }
                nc.next();
            }

        } else if (mode == 2) {
            //rows are reversed, columns are reversed unless the grid is mirrored
            grid = new PartitionGrid(orig.getRows().size(), orig.getColumns().size());
            // Columns keep their index and insets when reversed is set. Otherwise column i goes to
            // n-1-i with left and right insets swapped, the opposite of mode 0.
            int rightMostCol = orig.getColumns().size() - 1;
            ItemCursor c = orig.getColumns().cursor();
            while (c.ok()) {
                Column row = (Column) c.current();
                Column mcol = null;
                if (Flags.variant != 0) {
                    break;
                }
                if (reversed) {
                    mcol = grid.getColumn(row.getIndex());
                    mcol.setRightInset(row.getRightInset());
                    mcol.setLeftInset(row.getLeftInset());
                } else {
                    mcol = grid.getColumn(rightMostCol - row.getIndex());
                    mcol.setRightInset(row.getLeftInset());
                    mcol.setLeftInset(row.getRightInset());
                }

                mcol.setFixed(row.isFixed());
                mcol.setMinimumWidth(row.getMinimumWidth());
                mcol.setStretch(row.getStretch());

                mirroredRows.put(row, mcol);
                c.next();
            }
            // Rows always go to index n-1-i with top and bottom insets swapped; for example, with
            // 2 rows, row 0 becomes row 1.
            rightMostCol = orig.getRows().size() - 1;
            c = orig.getRows().cursor();
            while (c.ok()) {
                Row col = (Row) c.current();
                Row mrow = grid.getRow(rightMostCol - col.getIndex());
                mrow.setFixed(col.isFixed());
                mrow.setMinimumHeight(col.getMinimumHeight());
                mrow.setTopInset(col.getBottomInset());
                mrow.setBottomInset(col.getTopInset());
                mrow.setStretch(col.getStretch());
                mirroredCells.put(col, mrow);
                c.next();
                if (Flags.variant != 0) {
                    return grid;
                }
            }


            //map the cell ids of the nodes to the new grid
            NodeCursor nc = graph.nodes();
            while (nc.ok()) {
                Node node = nc.node();
                CellId section = (CellId) sections.get(node);
                if (Flags.variant != 0) {
                    return grid;
                }
                if (section != null) {
                    if (section.isSpanning()) {
                        ItemList rc = new ItemList();
                        ItemList cc = new ItemList();
                        Iterator cit = section.getCells().iterator();
                        while (cit.hasNext()) {
                            CellId.Cell s = (CellId.Cell) cit.next();
                            cc.add((Row) mirroredCells.get(s.row));
                            rc.add((Column) mirroredRows.get(s.column));
                            if (Flags.variant != 0) break;
                        }
                        nodeMap.set(node, grid.createMultiCellId(cc, rc));
                        if (Flags.variant != 0) {
                            nodeMap.set(node, grid.createCellId((Row) mirroredCells.get(section.getRow()), (Column) mirroredRows.get(section.getColumn())));
                        }
                    } else {
                        nodeMap.set(node, grid.createCellId((Row) mirroredCells.get(section.getRow()), (Column) mirroredRows.get(section.getColumn())));
                    }
                }
                nc.next();
                if (Flags.variant != 0) {
                    break;
                }
            }
        }

        // The new map and a constant provider for the new grid replace the originals that doLayout
        // saved, so every later step sees the transformed grid.
        graph.addDataProvider(PartitionGrid.CELL_ID_KEY, nodeMap);
        graph.addDataProvider(PartitionGrid.GRID_KEY, DataProviders.constant(grid));
        return grid;
    }

    /**
     * Creates the Section objects for buildSectionMap, numbering them 0, 1, 2 and so on in
     * creation order; items records every section made by this factory.
     */
    private static final class SectionFactory {
        private final ArrayList items;
        private final Collection readonlyItems;

        SectionFactory() {
            items = new ArrayList();
            readonlyItems = Collections.unmodifiableCollection(items);
        }

        Section createSection(Column row) {
            // Each section is fixed and starts from its column's minimum width, insets and
            // stretch; buildSectionMap then widens it by any merged columns.
            Section section = new Section(new Integer(items.size()));
            items.add(section);
            section.setFixed(true);
            section.setMinimumWidth(row.getMinimumWidth());
            section.setLeftInset(row.getLeftInset());
            section.setRightInset(row.getRightInset());
            section.setStretch(row.getStretch());
            return section;
        }
    }
}
