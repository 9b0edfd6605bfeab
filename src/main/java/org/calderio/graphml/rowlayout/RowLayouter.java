/*
 * Lays out nodes in horizontal rows and then answers, for each placed node, which row it sits in
 * and what vertical band lies free around it. layout() gives every node a placeholder row record
 * through RowLookup and hides excluded nodes, labeled nodes and self-loops. RowAssigner then fills
 * a RowList with the visible nodes, and RowSequencer orders the rows again with the labeled nodes
 * restored. The per-row top, bottom, center and height arrays come from the final row contents.
 * getNodeBounds() reads those arrays and the row index map, so it only gives meaningful results
 * after layout() has run on the same graph.
 */
package org.calderio.graphml.rowlayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.grid.GraphData;
import org.calderio.graphml.grid.NodeData;
import org.calderio.graphml.grid.NodeDataLookup;
import org.calderio.graphml.grid.NodeInfo;
import org.calderio.graphml.grid.NodeRow;
import org.calderio.graphml.grid.RowDescriptor;
import org.calderio.graphml.grid.RowLayoutConstants;
import org.calderio.graphml.grid.RowSequence;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.PlacedInterval;
import org.calderio.graphml.i.Rect;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.q.NodeFilter;
import org.calderio.graphml.r.NodeXComparator;
import org.calderio.graphml.r.RowAssigner;
import org.calderio.graphml.s.EdgeRowData;
import org.calderio.graphml.s.RowSequencer;
import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.N.Maps;

// layout rows of nodes
//===========================================================
class RowLayouter {
  /**
   * Row position of each node, written as -1 for every node first and overwritten only for nodes
   * found in a row after sequencing.
   */
  private NodeMap rowIndices;
  /**
   * Vertical extent of the unlabeled nodes per row, indexed by row number; a row with no such node
   * keeps MAX_VALUE and -MAX_VALUE here.
   */
  private double[] rowTops;
  private double[] rowBottoms;
  /**
   * Per row, the average center y of its unlabeled nodes, or 0 when the row has none.
   */
  private double[] rowCenters;
  private boolean[] rowHasNodes; // true if the corresponding row contains unhidden nodes
  /**
   * Per row, the largest of every member's height (labeled nodes included) and the top-to-bottom
   * span of its unlabeled nodes.
   */
  private double[] rowHeights;
  /**
   * Gap kept between a node's free band and the neighboring rows, also added per skipped row and
   * to the computeNodeBox margin.
   */
  private double spacing;
  
  RowLayouter(double spacing) {
    this.spacing = spacing;
  }
  
  // layout the rows of nodes, but ignore those nodes for which the filter returns true
  //-----------------------------------------------------------
  public void layout(LayoutGraph graph, NodeFilter hidden) {
    // A fresh map on each call, so row indices from an earlier layout never leak into this one.
    rowIndices = Maps.createNodeMap();
    // assign default node data
    NodeMap tmpNodeLayouts = Maps.createNodeMap();
    EdgeMap tmpEdgeLayouts = Maps.createEdgeMap();
    RowLookup tmpMap = new RowLookup(tmpNodeLayouts, tmpEdgeLayouts);
    NodeCursor nWalker = graph.nodes();
    while (nWalker.ok()) {
      Node node = nWalker.node();
      rowIndices.setInt(nWalker.node(), -1);
      // Every node needs a RowMember here before RowAssigner runs, because Row.addNode casts the
      // lookup result to RowMember.
      tmpNodeLayouts.set(node, new OrientedRealizer(null, null, null));
      nWalker.next();
    }

    RowSequence rows = new RowList(tmpMap); // create a list of rows
    DataProvider labeled = graph.getDataProvider(RowLabelLayouter.LABELED_NODES_DPKEY);
    // hide the filtered nodes and the labeled nodes
    GraphHider hider = new GraphHider(graph);
    NodeList hiddenLabeled = new NodeList();
    nWalker = graph.nodes();
    while (nWalker.ok()) {
      Node node = nWalker.node();
      // Excluded nodes are not recorded for unhiding, so they stay out of both passes, never join
      // a row and keep index -1.
      if (hidden.isExcluded(node)) {
        hider.hide(node);
      } else if (labeled.getBool(node)) {
        hiddenLabeled.add(node);
        hider.hide(node);
      }
      nWalker.next();
    }
    // Self-loops are hidden before row assignment so they play no part in it.
    EdgeCursor eWalker = graph.edges();
    while (eWalker.ok()) {
      Edge edge = eWalker.edge();
      if (edge.isSelfLoop()) {
        hider.hide(edge);
      }
      eWalker.next();
    }
    RowAssigner layouter = new RowAssigner();
    layouter.setTolerance(30.0);
    // Only the nodes still visible at this point are passed through the graph to RowAssigner,
    // which fills rows and the lookup.
    layouter.assignRows(graph, rows, tmpMap);
    // unhide the labeled nodes and hide the marked edges again
    hider.unhideNodes(hiddenLabeled, true);
    eWalker = graph.edges();
    while (eWalker.ok()) {
      Edge edge = eWalker.edge();
      if (edge.isSelfLoop()) {
        hider.hide(edge);
      }
      eWalker.next();
    }
    // The labeled flags are published under RowLayoutConstants.UNASSIGNED_NODES_KEY only for the
    // second pass and removed right after it.
    graph.addDataProvider(RowLayoutConstants.UNASSIGNED_NODES_KEY, labeled);
    // RowSequencer orders the nodes within each row using NodeXComparator, working on the same
    // rows and lookup as the assigner.
    RowSequencer eo = new RowSequencer(new NodeXComparator());
    eo.sequenceNodes(graph, rows, tmpMap);
    graph.removeDataProvider(RowLayoutConstants.UNASSIGNED_NODES_KEY);

    // get the vertical coordinates for the rows
    rowTops = new double[rows.rowCount()];
    // Arrays are sized after sequencing because both passes can change the number of rows.
    rowBottoms = new double[rows.rowCount()];
    rowHeights = new double[rows.rowCount()];
    rowCenters = new double[rows.rowCount()];
    rowHasNodes = new boolean[rows.rowCount()];
    for (int i=0; i<rows.rowCount(); i++) {
      NodeRow row = rows.getRow(i);
      // Top starts at the largest value and bottom at the smallest, so min and max shrink them to
      // the real extent. A row holding only labeled nodes keeps these inverted values and is
      // flagged as empty.
      rowTops[i] = Double.MAX_VALUE;
      rowBottoms[i] = -Double.MAX_VALUE;
      int count = 0;
      NodeCursor nodes = row.getNodes().nodes();
      while (nodes.ok()) {
        Node node = nodes.node();
        // Every member's height counts here, so a row holding only labeled nodes still gets a
        // height, which getNodeBounds adds when it skips that row.
        rowHeights[i] = Math.max(rowHeights[i], graph.getHeight(node));
        rowIndices.setInt(node, i);
        // Labeled nodes are left out of the center and extent so they do not move the band other
        // rows measure against.
        boolean isHidden = labeled.getBool(node);
        if (! isHidden) {
          count++;
          rowCenters[i] += graph.getCenterY(node);
          rowTops[i] = Math.min(rowTops[i], graph.getY(node));
          rowBottoms[i] = Math.max(rowBottoms[i], graph.getY(node) + graph.getHeight(node));
          rowHeights[i] = Math.max(rowHeights[i], rowBottoms[i] - rowTops[i]);
        }
        nodes.next();
      }
      if (count > 0) {
        rowHasNodes[i] = true;
        // Center is the mean of the node centers; for example, centers at 40 and 60 give 50.
        rowCenters[i] /= count;
      }
    }
    // Restores the excluded nodes and the self-loops that stayed hidden through both passes.
    hider.unhideAll();
  }
  
  
  // get the row in which a given node was put; returns -1 if hidden
  //----------------------------------------------------------
  public int getRowIndex(Node node) {
    // Nodes excluded by the filter, or never added to a row, return -1; the value comes from the
    // last layout() call.
    return rowIndices.getInt(node);
  }
  
  // return the free box between the rows around the given node; null if the node has no row
  //----------------------------------------------------------
  public Rect getNodeBounds(Node node,
                                   LayoutGraph graph,
                                   NodeMap hiddenLabels) {
    int nodeRow = rowIndices.getInt(node);
    // A negative index means layout() put the node in no row.
    if (nodeRow < 0) return null;
    boolean atTop = false;
    // Starting top and bottom come from a box around the nodes that hiddenLabels accepts, used
    // when no neighbor row exists on that side.
    Rectangle2D nodeBox = computeNodeBox(graph, node, hiddenLabels);
    double top = nodeBox.getMinY();
    double nodeTop = nodeBox.getMinY();
    double bottom = nodeBox.getMaxY();
    double nodeBottom = nodeBox.getMaxY();
    double width = 0;
    // search upwards
    for (int i=nodeRow-1; i >= 0; i--) {
      if (rowHasNodes[i] == true) {
        top = rowBottoms[i] + spacing;
        nodeTop = rowCenters[i];
        atTop = true;
        break;
      }
    }
    // search downwards
    for (int i=nodeRow+1; i < rowHasNodes.length; i++) {
      if (rowHasNodes[i] == true) {
        bottom = rowTops[i] - spacing;
        nodeBottom = rowCenters[i];
        break;
      } else width += rowHeights[i] + spacing;
    }
    // With no row above, all four bounds move up by the width gathered from empty rows below.
    if (!atTop) {
      top -= width;
      nodeTop -= width;
      bottom -= width;
      nodeBottom -= width;
    }
    // Example with spacing 10, row above bottom 100 and center 80, row below top 200 and center
    // 220: bottom - top is 80, so a node of height 50 gets y 110, height 80.
    if ((bottom - top) > graph.getHeight(node)) {
      Rect result = new Rect(nodeBox.getX(), top,
                                          nodeBox.getWidth(), bottom - top);
      return result;
    } else if ((nodeBottom - nodeTop) > graph.getHeight(node)) {
      Rect result = new Rect(nodeBox.getX(), nodeTop,
                                          nodeBox.getWidth(), nodeBottom - nodeTop);
      return result;
    } else { // make the box a little larger
      // Centers the node-height box on the midpoint of the two centers; for height 150, free is
      // (80 - 220 + 150) / 2 = 5, giving y 75 to 225 around midpoint 150.
      double free = nodeTop - nodeBottom + graph.getHeight(node);
      free *= 0.5; 
      Rect result = new Rect(nodeBox.getX(), nodeTop - free,
                                          nodeBox.getWidth(), graph.getHeight(node));
      return result;
    } 
  }
  
  // compute the bounding box of the accepted nodes, enlarged by the spacing and the node size;
  // a box of the node size if no node is accepted
  //----------------------------------------------------------
  private Rectangle2D computeNodeBox(LayoutGraph graph,
                                     Node node,
                                     DataProvider hiddenLabels) {
    // The node only supplies its size; the box itself spans all nodes that hiddenLabels accepts.
    Size size = graph.getSize(node);
    double xmin = Double.MAX_VALUE;
    double xmax = -Double.MAX_VALUE;
    double ymin = Double.MAX_VALUE;
    double ymax = -Double.MAX_VALUE;
    boolean first = true;
    NodeCursor walker = graph.nodes();
    while (walker.ok()) {
      // A null provider accepts every node, and an accepted node sets first to false.
      if ((hiddenLabels == null) || hiddenLabels.getBool(walker.node())) {
        first = false;
        NodeLayout info = graph.getLayout(walker.node());
        xmin = Math.min(xmin, info.getX());
        ymin = Math.min(ymin, info.getY());
        xmax = Math.max(xmax, info.getX() + info.getWidth());
        ymax = Math.max(ymax, info.getY() + info.getHeight());
      }
      walker.next();
    }
    if (first == false) {
      // Each side grows by spacing + 100 + the node's size; for spacing 10, node width 20 and
      // nodes spanning x 0 to 50, x runs from -130 to 180.
      return new Rectangle2D.Double(xmin - spacing - size.getWidth() - 100, ymin - spacing - size.getHeight() - 100,
                                    xmax - xmin + 2 * (spacing + 100 + size.getWidth()), ymax - ymin + 2 * (spacing + 100 + size.getHeight()));
    } else {
      // With no accepted node, the box has the node's size and sits at the origin.
      return new Rectangle2D.Double(0,0, size.getWidth(), size.getHeight()); 
    }
  }

  /**
   * implementation of a list of rows.
   */
  //===========================================================
  private static final class RowList implements RowSequence {
    /**
     * Rows in order; dirty means some row's stored index may no longer match its list position.
     */
    final List rows = new ArrayList();
    final NodeDataLookup rowMap;
    boolean dirty;

    RowList(NodeDataLookup rowMap) {
      this.rowMap = rowMap;
    }

    /**
     * Create, insert and return a new Row at index.
     */
    //-----------------------------------------------------------
    public NodeRow insertRow(byte orientation, int index) {
      // Inserting before the end shifts later rows, so their indices go stale and dirty is set;
      // appending at index == size keeps every index valid.
      if (rows.size() > index) {
        Row row = new Row(orientation, index);
        rows.add(index, row);
        dirty = true;
        return row;
      } else if (rows.size() == index) {
        Row row = new Row(orientation, index);
        rows.add(row);
        return row;
      } else {
        // An index past the end is rejected rather than leaving a gap.
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Remove a Row from this RowList.
     */
    //-----------------------------------------------------------
    public void removeRow(int index) {
      // Removing any row except the last shifts those after it, so their indices must be
      // refreshed.
      if (index < rows.size() - 1) {
        dirty = true;
      }
      Row dyingRow = (Row)rows.remove(index);
      // Marks the row as removed so a second removal through Row.remove() fails.
      dyingRow.index = -1;
    }

    /**
     * Return the number of rows in this RowList.
     */
    //-----------------------------------------------------------
    public int rowCount() {
      return rows.size();
    }

    /**
     * Return the row at index.
     */
    //-----------------------------------------------------------
    public NodeRow getRow(int index) {
      return (NodeRow)rows.get(index);
    }

    //-----------------------------------------------------------
    public RowSequence createEmptyList() {
      return new RowList(rowMap);
    }
    
    /**
     * Assign the indices to all rows within this RowList.
     */
    //-----------------------------------------------------------
    void refreshIndices() {
      // Renumbers all rows in one pass, and only when a prior insert or remove set dirty.
      if (dirty) {
        for (int i = 0; i < rows.size(); ++i) {
          ((Row)rows.get(i)).index = i;
        }
        dirty = false;
      }
    }

    /**
     * Implementation of a row of nodes.
     */
    //===========================================================
    final class Row implements NodeRow {
      /**
       * index is this row's position when the list is not dirty and -1 after removal; cells and
       * edges hold its nodes and edges in order.
       */
      int index;
      NodeList cells;
      EdgeList edges;
      byte side;

      //-----------------------------------------------------------
      /**
       * Remove this row from its RowList.
       */
      public void remove() {
        // A row already removed has index -1, so a second removal throws instead of dropping some
        // other row.
        if (index < 0) {
          throw new IllegalStateException();
        }
        RowList.this.removeRow(getIndex());
      }

      //-----------------------------------------------------------
      public Row(byte side, int index) {
        this.cells = new NodeList();
        this.edges = new EdgeList();
        this.index = index;
        this.side = side;
      }

      //-----------------------------------------------------------
      public void addNode(Node node) {
        // Each added node's lookup data must be a RowMember; the node goes to the end and records
        // this row and its position.
        RowMember rm = (RowMember)rowMap.getNodeData(node);
        rm.setRow(this);
        rm.setIndex(cells.size());
        cells.add(node);
      }

      //-----------------------------------------------------------
      public void setNodeOrder(ItemList edges) {
        // The items are cast to Node and written over the existing cells in place, so the list
        // must have exactly as many items as the row has nodes.
        if (edges.size() != cells.size()) {
          throw new IllegalArgumentException();
        }
        ListCell edgeCell = edges.firstCell();
        ListCell nodeCell = this.cells.firstCell();
        int i = 0; // store the new indices here
        while (edgeCell != null) {
          Node node = (Node)edgeCell.getInfo();
          nodeCell.setInfo(node);
          RowMember rm = (RowMember)rowMap.getNodeData(node);
          // Each node's stored position follows the new order, counting from 0.
          rm.setIndex(i++);
          edgeCell = edgeCell.succ();
          nodeCell = nodeCell.succ();
        }
      }

      //-----------------------------------------------------------
      public byte getSide() {
        return this.side;
      }

      //-----------------------------------------------------------
      public void removeNode(Node node) {
        // Only nodes other than the removed one get renumbered; nodes after it move down by one,
        // and an absent node leaves every index unchanged.
        int i = 0; // store the new indices here
        ListCell cell = this.cells.firstCell();
        while (cell != null) {
          Node removedNode = (Node)cell.getInfo();
          if (removedNode == node) {
            this.cells.removeCell(cell);
          } else {
            RowMember rm = (RowMember)rowMap.getNodeData(removedNode);
            rm.setIndex(i++);
          }
          cell = cell.succ();
        }
      }

      //-----------------------------------------------------------
      /**
       * Get the row index of this row.
       */
      public int getIndex() {
        // Indices are refreshed lazily here, so readers always see the position after the latest
        // insert or remove.
        if (dirty) {
          refreshIndices();
        }
        return index;
      }

      //-----------------------------------------------------------
      public ItemList getEdges() {
        return edges;
      }

      //-----------------------------------------------------------
      /**
       * @return null
       */
      public RowDescriptor getDescriptor() {
        return null;
      }

      //-----------------------------------------------------------
      /**
       * This method has no effect.
       */
      public void setDescriptor(RowDescriptor nc) {/*intentionally blank.*/
      }

      //-----------------------------------------------------------
      public void addEdge(Edge edge) {
        edges.add(edge);
      }

      //-----------------------------------------------------------
      public NodeList getNodes() {
        return cells;
      }

    }
    // inner class Row
  }
  // inner class RowList


  //===========================================================
  private static final class RowLookup implements NodeDataLookup {
    /**
     * Wraps the maps filled by layout(): node values are OrientedRealizer instances, while the
     * edge map starts empty.
     */
    NodeMap nodeMap;
    EdgeMap edgeMap;

    //-----------------------------------------------------------
    /**
     * Creates a new RowLookup instance.
     * @param nodeMap a map that maps p to S
     * @param edgeMap a map that maps edges to org.calderio.graphml.s.EdgeRowData
     */
    public RowLookup(NodeMap nodeMap, EdgeMap edgeMap) {
      this.nodeMap = nodeMap;
      this.edgeMap = edgeMap;
    }

    //-----------------------------------------------------------
    public EdgeRowData getEdgeData(Edge edge) {
      return (EdgeRowData)this.edgeMap.get(edge);
    }

    //-----------------------------------------------------------
    public NodeData getNodeData(Node node) {
      return (NodeData)this.nodeMap.get(node);
    }
    // inner class RowLookup
  }


  /** node data with an orientation and cached corner values. */
  //===========================================================
  private static class OrientedRealizer extends AbstractRealizer {
    /**
     * nodes is never assigned in this class, so firstNodeCell and nodeCount report null and 0
     * unless it is set elsewhere.
     */
    ItemList nodes;
    // cached corner values, indexed by the corner id
    PlacedInterval[] cornerSets;
    /**
     * Always non-null: a null constructor argument becomes UPRIGHT.
     */
    final RowLayoutConstants.Orientation orientation;

    //-----------------------------------------------------------
    OrientedRealizer(GraphData graph, NodeInfo nodeInfo, RowLayoutConstants.Orientation orientation) {
      super(graph, nodeInfo);
      // A null orientation falls back to RowLayoutConstants.Orientation.UPRIGHT.
      if (orientation == null) {
        orientation = RowLayoutConstants.Orientation.UPRIGHT;
      }
      this.orientation = orientation;
    }

    //-----------------------------------------------------------
    public byte b() {
      return 0;
    }

    //-----------------------------------------------------------
    public RowLayoutConstants.Orientation getOrientation() {
      return orientation;
    }

    //-----------------------------------------------------------
    public ListCell firstNodeCell() {
      return nodes != null ? nodes.firstCell() : null;
    }

    //-----------------------------------------------------------
    public int nodeCount() {
      return nodes != null ? nodes.size() : 0;
    }

    /**
     * Returns the cached value for the given corner, creating it on first access.
     */
    //-----------------------------------------------------------
    public PlacedInterval getCornerInterval(int cornerId, NodeLayout nodeLayout) {
      // The array is made on the first corner request; cornerId must be 0 to 3, or the array
      // access throws.
      if (cornerSets == null) {
        cornerSets = new PlacedInterval[4];
      }
      // An interval is built once from the layout passed on the first call; later calls return the
      // cached one even if a different layout is given.
      if (cornerSets[cornerId] == null) {
        switch (cornerId) {
          case 0:
            // Ids 0 and 2 use the layout width as the second argument, ids 1 and 3 use the height;
            // the third argument is 0, width, height or 0 for ids 0 to 3.
            cornerSets[cornerId] = new PlacedInterval(0.0, nodeLayout.getWidth(), 0.0);
            break;
          case 1:
            cornerSets[cornerId] = new PlacedInterval(0.0, nodeLayout.getHeight(), nodeLayout.getWidth());
            break;
          case 2:
            cornerSets[cornerId] = new PlacedInterval(0.0, nodeLayout.getWidth(), nodeLayout.getHeight());
            break;
          case 3:
            cornerSets[cornerId] = new PlacedInterval(0.0, nodeLayout.getHeight(), 0.0);
            break;
        }
      }
      return cornerSets[cornerId];
    }

    //-----------------------------------------------------------
    public PlacedInterval getCachedCornerInterval(int cornerId) {
      // Never builds anything; null until getCornerInterval has filled that corner.
      if (cornerSets == null) {
        return null;
      }
      return cornerSets[cornerId];
    }

    // inner class OrientedRealizer
  }





  /** A generic implementation of RowMember. */
  //===========================================================
  private static abstract class AbstractRealizer implements RowMember {
    /**
     * row and index are written by Row through the RowMember setters; node is never set by this
     * class.
     */
    NodeRow row;
    int index;
    final GraphData graph;
    NodeInfo nodeInfo;
    Node node;

    //-----------------------------------------------------------
    AbstractRealizer(GraphData graph, NodeInfo nodeInfo) {
      this.graph = graph;
      this.nodeInfo = nodeInfo;
    }

    //-----------------------------------------------------------
    public int getRowIndex() {
      // Delegates to the row so a stale index gets refreshed, and only works once the member has
      // been added to a row.
      return row.getIndex();
    }

    //-----------------------------------------------------------
    public int getIndex() {
      return index;
    }

    //-----------------------------------------------------------
    public void setRow(NodeRow row) {
      this.row = row;
    }

    //-----------------------------------------------------------
    public void setIndex(int index) {
      this.index = index;
    }

    //-----------------------------------------------------------
    /**
     * @return null
     */
    public Object a() {
      return null;
    }

    //-----------------------------------------------------------
    public Node getNode() {
      return node;
    }

    //-----------------------------------------------------------
    public final NodeInfo getNodeInfo() {
      return nodeInfo;
    }

    //-----------------------------------------------------------
    public final GraphData getGraphData() {
      return this.graph;
    }

    //-----------------------------------------------------------
    public Edge g() {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public Node f() {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public RowLayoutConstants.Orientation getOrientation() {
      return RowLayoutConstants.Orientation.UPRIGHT;
    }

    //-----------------------------------------------------------
    /**
     * @return null
     */
    public PlacedInterval getCachedCornerInterval(int orientation) {
      return null;
    }

    //-----------------------------------------------------------
    /**
     * Not supported by this implementation.
     */
    public PlacedInterval getCornerInterval(int cornerId, NodeLayout nodeLayout) {
      // Subclasses that cache corner intervals, such as OrientedRealizer, override this.
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public ListCell firstNodeCell() {
      return null;
    }

    //-----------------------------------------------------------
    public int nodeCount() {
      return 0;
    }

    // abstract class AbstractRealizer
  }



  //===========================================================
  private static interface RowMember extends NodeData {
    /**
     * Setters Row uses to keep each node's record of its row and its position in the row in step
     * with the row's node list.
     */
    void setRow(NodeRow row);

    void setIndex(int index);
  }


  // outer class RowLayouter
}
