package org.calderio.graphml.rowlayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.N.u;
import org.calderio.graphml.N.x;
import org.calderio.graphml.h.f;
import org.calderio.graphml.h.o;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;
import org.calderio.graphml.h.v;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.ac;
import org.calderio.graphml.r.D;
import org.calderio.graphml.grid.L;
import org.calderio.graphml.grid.P;
import org.calderio.graphml.grid.S;
import org.calderio.graphml.grid.T;
import org.calderio.graphml.grid.af;
import org.calderio.graphml.grid.ap;
import org.calderio.graphml.grid.y;

// layout rows of nodes
//===========================================================
class RowLayouter {
  private s rowIndices;
  private double[] rowTops;
  private double[] rowBottoms;
  private double[] rowCenters;
  private boolean[] rowHasNodes; // true if the corresponding row contains unhidden nodes
  private double[] rowHeights;
  private double spacing;
  
  RowLayouter(double spacing) {
    this.spacing = spacing;
  }
  
  // layout the rows of nodes, but ignore those nodes for which the filter returns true
  //-----------------------------------------------------------
  public void layout(Q graph, org.calderio.graphml.q.c hidden) {
    rowIndices = x.a();
    // assign default node data
    s tmpNodeLayouts = x.a();
    org.calderio.graphml.h.g tmpEdgeLayouts = x.b();
    RowLookup tmpMap = new RowLookup(tmpNodeLayouts, tmpEdgeLayouts);
    q nWalker = graph.nodes();
    while (nWalker.ok()) {
      p node = nWalker.node();
      // Nodes never put into a row keep -1, which getRowIndex and getNodeBounds treat as having no
      // row. Filtered nodes stay hidden through both layout passes and always end here.
      rowIndices.setInt(nWalker.node(), -1);
      // Every node gets a record, so the casts of rowMap lookups to RowMember always find one.
      tmpNodeLayouts.set(node, new OrientedRealizer(null, null, null));
      nWalker.next();
    }

    // The rows look up node records through tmpMap, which holds the default data assigned above.
    P rows = new RowList(tmpMap); // create a list of rows
    org.calderio.graphml.h.c labeled = graph.getDataProvider(RowLabelLayouter.LABELED_NODES_DPKEY);
    // hide the filtered nodes and the labeled nodes
    u hider = new u(graph);
    r hiddenLabeled = new r();
    nWalker = graph.nodes();
    while (nWalker.ok()) {
      p node = nWalker.node();
      if (hidden.d(node)) {
        hider.hide(node);
      } else if (labeled.getBool(node)) {
        hiddenLabeled.add(node);
        hider.hide(node);
      }
      nWalker.next();
    }
    org.calderio.graphml.h.e eWalker = graph.edges();
    while (eWalker.ok()) {
      org.calderio.graphml.h.d edge = eWalker.edge();
      if (edge.e()) {
        hider.hide(edge);
      }
      eWalker.next();
    }
    org.calderio.graphml.r.b layouter = new org.calderio.graphml.r.b();
    layouter.a(30.0);
    layouter.a(graph, rows, tmpMap);
    // unhide the labeled nodes and hide the marked edges again
    hider.unhideNodes(hiddenLabeled, true);
    eWalker = graph.edges();
    while (eWalker.ok()) {
      org.calderio.graphml.h.d edge = eWalker.edge();
      if (edge.e()) {
        hider.hide(edge);
      }
      eWalker.next();
    }
    // The labeled flags are published under y.k only for the second pass and removed right after
    // it.
    graph.addDataProvider(y.k, labeled);
    org.calderio.graphml.s.e eo = new org.calderio.graphml.s.e(new D());
    eo.a(graph, rows, tmpMap);
    graph.removeDataProvider(y.k);

    // get the vertical coordinates for the rows
    rowTops = new double[rows.b()];
    rowBottoms = new double[rows.b()];
    rowHeights = new double[rows.b()];
    rowCenters = new double[rows.b()];
    rowHasNodes = new boolean[rows.b()];
    for (int i=0; i<rows.b(); i++) {
      L row = rows.a(i);
      // Top starts at the largest value and bottom at the smallest, so min and max shrink them to
      // the real extent. A row holding only labeled nodes keeps these inverted values and is
      // flagged as empty.
      rowTops[i] = Double.MAX_VALUE;
      rowBottoms[i] = -Double.MAX_VALUE;
      int count = 0;
      q nodes = row.d().a();
      while (nodes.ok()) {
        p node = nodes.node();
        // Labeled nodes still count toward the row height, so empty rows keep their height when
        // getNodeBounds skips them.
        rowHeights[i] = Math.max(rowHeights[i], graph.getHeight(node));
        rowIndices.setInt(node, i);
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
        // Average of the centres of the unhidden nodes, e.g. centres 10 and 30 give 20; stays 0
        // for a row without them.
        rowCenters[i] /= count;
      }
    }
    // All nodes and edges hidden here are restored, so the graph leaves this method with its
    // original structure.
    hider.unhideAll();
  }
  
  
  // get the row in which a given node was put; returns -1 if hidden
  //----------------------------------------------------------
  public int getRowIndex(p node) {
    return rowIndices.getInt(node);
  }
  
  // return the free box between the rows around the given node; null if the node has no row
  //----------------------------------------------------------
  public org.calderio.graphml.i.p getNodeBounds(p node,
                                   Q graph,
                                   s hiddenLabels) {
    int nodeRow = rowIndices.getInt(node);
    if (nodeRow < 0) return null;
    boolean atTop = false;
    Rectangle2D nodeBox = computeNodeBox(graph, node, hiddenLabels);
    // Without a neighbouring filled row, top and bottom stay at the enlarged box of
    // computeNodeBox.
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
      // The nearest filled row below bounds the box: its top minus spacing, or its centre.
      if (rowHasNodes[i] == true) {
        bottom = rowTops[i] - spacing;
        nodeBottom = rowCenters[i];
        break;
      } else width += rowHeights[i] + spacing;
    }
    // With no filled row above, the whole box moves up by the summed heights and spacings of the
    // empty rows below, so it stays clear of rows the node would otherwise overlap.
    if (!atTop) {
      top -= width;
      nodeTop -= width;
      bottom -= width;
      nodeBottom -= width;
    }
    // The gap between the neighbouring rows is preferred; the span between their centres is the
    // fallback.
    if ((bottom - top) > graph.getHeight(node)) {
      org.calderio.graphml.i.p result = new org.calderio.graphml.i.p(nodeBox.getX(), top,
                                          nodeBox.getWidth(), bottom - top);
      return result;
    } else if ((nodeBottom - nodeTop) > graph.getHeight(node)) {
      org.calderio.graphml.i.p result = new org.calderio.graphml.i.p(nodeBox.getX(), nodeTop,
                                          nodeBox.getWidth(), nodeBottom - nodeTop);
      return result;
    } else { // make the box a little larger
      // Neither box exceeds the node height, so a box exactly that high is centred on the midpoint
      // of the two centres. Example: nodeTop 100, nodeBottom 110, height 30 give free 10 and a box
      // from 90 to 120.
      double free = nodeTop - nodeBottom + graph.getHeight(node);
      free *= 0.5; 
      org.calderio.graphml.i.p result = new org.calderio.graphml.i.p(nodeBox.getX(), nodeTop - free,
                                          nodeBox.getWidth(), graph.getHeight(node));
      return result;
    } 
  }
  
  // compute the bounding box of the accepted nodes, enlarged by the spacing and the node size;
  // a box of the node size if no node is accepted
  //----------------------------------------------------------
  private Rectangle2D computeNodeBox(Q graph,
                                     p node,
                                     org.calderio.graphml.h.c hiddenLabels) {
    org.calderio.graphml.i.j size = graph.getSize(node);
    double xmin = Double.MAX_VALUE;
    double xmax = -Double.MAX_VALUE;
    double ymin = Double.MAX_VALUE;
    double ymax = -Double.MAX_VALUE;
    boolean first = true;
    q walker = graph.nodes();
    while (walker.ok()) {
      // A null map accepts every node.
      if ((hiddenLabels == null) || hiddenLabels.getBool(walker.node())) {
        first = false;
        ac info = graph.getLayout(walker.node());
        xmin = Math.min(xmin, info.getX());
        ymin = Math.min(ymin, info.getY());
        xmax = Math.max(xmax, info.getX() + info.getWidth());
        ymax = Math.max(ymax, info.getY() + info.getHeight());
      }
      walker.next();
    }
    if (first == false) {
      // Each side grows by spacing, node size and 100. Example: accepted nodes spanning x 0..50,
      // spacing 10, node width 20 give x -130 and width 310.
      return new Rectangle2D.Double(xmin - spacing - size.a() - 100, ymin - spacing - size.b() - 100,
                                    xmax - xmin + 2 * (spacing + 100 + size.a()), ymax - ymin + 2 * (spacing + 100 + size.b()));
    } else {
      // Reached only when no node is accepted; the box then sits at the origin with the node's own
      // size.
      return new Rectangle2D.Double(0,0, size.a(), size.b()); 
    }
  }

  /**
   * implementation of a list of rows.
   */
  //===========================================================
  private static final class RowList implements P {
    final List rows = new ArrayList();
    final org.calderio.graphml.grid.Q rowMap;
    boolean dirty;

    RowList(org.calderio.graphml.grid.Q rowMap) {
      this.rowMap = rowMap;
    }

    /**
     * Create, insert and return a new Row at index.
     */
    //-----------------------------------------------------------
    public L a(byte orientation, int index) {
      // Inserting before the end shifts later rows, whose stored indices become stale until
      // refreshIndices runs.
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
        // An index past the end would leave a gap in the list.
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Remove a Row from this RowList.
     */
    //-----------------------------------------------------------
    public void b(int index) {
      // Only removing the last row leaves the other indices valid.
      if (index < rows.size() - 1) {
        dirty = true;
      }
      Row dyingRow = (Row)rows.remove(index);
      // Marks the row as removed so a second removal through Row.a() fails.
      dyingRow.index = -1;
    }

    /**
     * Return the number of rows in this RowList.
     */
    //-----------------------------------------------------------
    public int b() {
      return rows.size();
    }

    /**
     * Return the row at index.
     */
    //-----------------------------------------------------------
    public L a(int index) {
      return (L)rows.get(index);
    }

    //-----------------------------------------------------------
    public P a() {
      // The new list is empty but shares this list's node lookup.
      return new RowList(rowMap);
    }
    
    /**
     * Assign the indices to all rows within this RowList.
     */
    //-----------------------------------------------------------
    void refreshIndices() {
      // Indices are renumbered lazily, only after an insertion or removal left them stale.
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
    final class Row implements L {
      int index;
      r cells;
      f edges;
      byte side;

      //-----------------------------------------------------------
      /**
       * Remove this row from its RowList.
       */
      public void a() {
        // A row already removed from its list must not be removed again.
        if (index < 0) {
          throw new IllegalStateException();
        }
        RowList.this.b(c());
      }

      //-----------------------------------------------------------
      public Row(byte side, int index) {
        this.cells = new r();
        this.edges = new f();
        this.index = index;
        this.side = side;
      }

      //-----------------------------------------------------------
      public void a(p node) {
        // Records the node's row and its position, which is the row size before the add, so
        // positions run 0..n-1.
        RowMember rm = (RowMember)rowMap.a(node);
        rm.setRow(this);
        rm.setIndex(cells.size());
        cells.add(node);
      }

      //-----------------------------------------------------------
      public void a(v edges) {
        // The given list's cells hold nodes. Sizes must match so both walks end together.
        if (edges.size() != cells.size()) {
          throw new IllegalArgumentException();
        }
        o edgeCell = edges.firstCell();
        o nodeCell = this.cells.firstCell();
        int i = 0; // store the new indices here
        // Overwrites the row's cells in the given order and renumbers each node's position from 0.
        while (edgeCell != null) {
          p node = (p)edgeCell.c();
          nodeCell.a(node);
          RowMember rm = (RowMember)rowMap.a(node);
          rm.setIndex(i++);
          edgeCell = edgeCell.a();
          nodeCell = nodeCell.a();
        }
      }

      //-----------------------------------------------------------
      public byte e() {
        return this.side;
      }

      //-----------------------------------------------------------
      public void b(p node) {
        // Removes the node and renumbers the remaining nodes densely from 0.
        int i = 0; // store the new indices here
        o cell = this.cells.firstCell();
        while (cell != null) {
          p removedNode = (p)cell.c();
          if (removedNode == node) {
            this.cells.removeCell(cell);
          } else {
            RowMember rm = (RowMember)rowMap.a(removedNode);
            rm.setIndex(i++);
          }
          cell = cell.a();
        }
      }

      //-----------------------------------------------------------
      /**
       * Get the row index of this row.
       */
      public int c() {
        // Refreshes the indices of the whole list before answering, since stored values may be
        // stale.
        if (dirty) {
          refreshIndices();
        }
        return index;
      }

      //-----------------------------------------------------------
      public v f() {
        return edges;
      }

      //-----------------------------------------------------------
      /**
       * @return null
       */
      public af b() {
        // Always null here.
        return null;
      }

      //-----------------------------------------------------------
      /**
       * This method has no effect.
       */
      public void a(af nc) {/*intentionally blank.*/
      }

      //-----------------------------------------------------------
      public void a(org.calderio.graphml.h.d edge) {
        edges.add(edge);
      }

      //-----------------------------------------------------------
      public r d() {
        return cells;
      }

    }
    // inner class Row
  }
  // inner class RowList


  //===========================================================
  private static final class RowLookup implements org.calderio.graphml.grid.Q {
    s nodeMap;
    org.calderio.graphml.h.g edgeMap;

    //-----------------------------------------------------------
    /**
     * Creates a new RowLookup instance.
     * @param nodeMap a map that maps p to S
     * @param edgeMap a map that maps edges to org.calderio.graphml.s.o
     */
    public RowLookup(s nodeMap, org.calderio.graphml.h.g edgeMap) {
      this.nodeMap = nodeMap;
      this.edgeMap = edgeMap;
    }

    //-----------------------------------------------------------
    public org.calderio.graphml.s.o a(org.calderio.graphml.h.d edge) {
      return (org.calderio.graphml.s.o)this.edgeMap.get(edge);
    }

    //-----------------------------------------------------------
    public S a(p node) {
      return (S)this.nodeMap.get(node);
    }
    // inner class RowLookup
  }


  /** node data with an orientation and cached corner values. */
  //===========================================================
  private static class OrientedRealizer extends AbstractRealizer {
    v nodes;
    // cached corner values, indexed by the corner id
    org.calderio.graphml.i.c[] cornerSets;
    final y.a orientation;

    //-----------------------------------------------------------
    OrientedRealizer(T graph, ap nodeInfo, y.a orientation) {
      super(graph, nodeInfo);
      // A null orientation falls back to y.a.a.
      if (orientation == null) {
        orientation = y.a.a;
      }
      this.orientation = orientation;
    }

    //-----------------------------------------------------------
    public byte b() {
      return 0;
    }

    //-----------------------------------------------------------
    public y.a c() {
      return orientation;
    }

    //-----------------------------------------------------------
    public o d() {
      return nodes != null ? nodes.firstCell() : null;
    }

    //-----------------------------------------------------------
    public int e() {
      return nodes != null ? nodes.size() : 0;
    }

    /**
     * Returns the cached value for the given corner, creating it on first access.
     */
    //-----------------------------------------------------------
    public org.calderio.graphml.i.c a(int cornerId, ac nodeLayout) {
      // The array is created on first access, so a(int) returns null until then.
      if (cornerSets == null) {
        cornerSets = new org.calderio.graphml.i.c[4];
      }
      // cornerId must be 0 to 3. Values are built from the width and height seen at first access
      // and are not updated afterwards.
      if (cornerSets[cornerId] == null) {
        switch (cornerId) {
          case 0:
            cornerSets[cornerId] = new org.calderio.graphml.i.c(0.0, nodeLayout.getWidth(), 0.0);
            break;
          case 1:
            cornerSets[cornerId] = new org.calderio.graphml.i.c(0.0, nodeLayout.getHeight(), nodeLayout.getWidth());
            break;
          case 2:
            cornerSets[cornerId] = new org.calderio.graphml.i.c(0.0, nodeLayout.getWidth(), nodeLayout.getHeight());
            break;
          case 3:
            cornerSets[cornerId] = new org.calderio.graphml.i.c(0.0, nodeLayout.getHeight(), 0.0);
            break;
        }
      }
      return cornerSets[cornerId];
    }

    //-----------------------------------------------------------
    public org.calderio.graphml.i.c a(int cornerId) {
      // Returns only values already created by a(int, ac); it never creates one.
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
    L row;
    int index;
    final T graph;
    ap nodeInfo;
    p node;

    //-----------------------------------------------------------
    AbstractRealizer(T graph, ap nodeInfo) {
      this.graph = graph;
      this.nodeInfo = nodeInfo;
    }

    //-----------------------------------------------------------
    public int j() {
      // Fails if no row has been set yet.
      return row.c();
    }

    //-----------------------------------------------------------
    public int k() {
      return index;
    }

    //-----------------------------------------------------------
    public void setRow(L row) {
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
    public p l() {
      return node;
    }

    //-----------------------------------------------------------
    public final ap h() {
      return nodeInfo;
    }

    //-----------------------------------------------------------
    public final T i() {
      return this.graph;
    }

    //-----------------------------------------------------------
    public org.calderio.graphml.h.d g() {
      // This implementation stands for nodes only, so the edge and node accessors are unsupported.
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public p f() {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public y.a c() {
      return y.a.a;
    }

    //-----------------------------------------------------------
    /**
     * @return null
     */
    public org.calderio.graphml.i.c a(int orientation) {
      return null;
    }

    //-----------------------------------------------------------
    /**
     * Not supported by this implementation.
     */
    public org.calderio.graphml.i.c a(int cornerId, ac nodeLayout) {
      throw new UnsupportedOperationException();
    }

    //-----------------------------------------------------------
    public o d() {
      return null;
    }

    //-----------------------------------------------------------
    public int e() {
      return 0;
    }

    // abstract class AbstractRealizer
  }



  //===========================================================
  private static interface RowMember extends S {
    void setRow(L row);

    void setIndex(int index);
  }


  // outer class RowLayouter
}
