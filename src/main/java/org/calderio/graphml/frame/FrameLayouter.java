/*
 * Wraps a core layouter so that, when the graph carries grid info and a spacing layouter sits
 * somewhere in the core chain, the core layout runs around a frame of temporary helper nodes and
 * edges. These trace the grid's outer border and its column and row boundaries. doLayout builds
 * the frame, hides marked nodes, swaps in an edge scope provider and forces spacing mode 2. It
 * then runs the core, removes every helper node and puts the saved mode and provider back.
 * canLayout runs the same path with a ProbeLayouter standing in for the core, so only the core's
 * own canLayout answer is collected.
 */
package org.calderio.graphml.frame;

import java.util.HashMap;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.Layouter;
import org.calderio.graphml.types.GraphTypes;
import org.calderio.graphml.grid.Column;
import org.calderio.graphml.grid.GridInfo;
import org.calderio.graphml.grid.NodeMark;
import org.calderio.graphml.grid.Row;
import org.calderio.graphml.N.DataMapAdapter;

public class FrameLayouter extends AbstractStage {
  public FrameLayouter() {
  }

  public FrameLayouter(final Layouter layouter) {
    super(layouter);
  }

  /**
   * With no core layouter the answer is true. Otherwise the probe replaces this stage's core, so
   * the doLayout call reaches the probe instead of a real layout. The probe's canLayout must be
   * called after that, because it is what reinstalls the saved core.
   */
  public boolean canLayout(final LayoutGraph g) {
    if (getCoreLayouter() == null) {

      return true;
    } else {
      ProbeLayouter pl = new ProbeLayouter(this);

      this.doLayout(g);

      return pl.canLayout(g);
    }
  }

  /**
   * Creates a helper node whose top-left corner is at loc, flagged in hiddenDpKey so doLayout
   * removes it after the core layout.
   */
  private Node addPlacedNode(final Point loc, final double width, final double height, final NodeMap hiddenDpKey, final LayoutGraph graph) {
    Node v = graph.createNode();

    hiddenDpKey.setBool(v, true); // mark as temporary helper node

    graph.setSize(v, width, height);
    graph.setLocation(v, loc);

    return v;
  }

  /**
   * Creates at most one helper node per key in points, centred on loc, so columns and rows that
   * share a boundary corner get the same node. Reuse depends on Point's own equality.
   */
  private Node getOrAddCenterNode(final Point loc, final HashMap points, final double width, final double height, final NodeMap hiddenDpKey, final LayoutGraph graph) {
    Node v = (Node) points.get(loc);

    if (v != null) {
      return v;
    }

    v = graph.createNode();

    hiddenDpKey.setBool(v, true); // mark as temporary helper node

    graph.setSize(v, width, height);
    graph.setCenter(v, loc.getX(), loc.getY());

    points.put(loc, v);

    return v;
  }

  public void doLayout(final LayoutGraph graph) {
    SpacingLayouter sp = findSpacingLayouter();
    // Without grid info or a spacing layouter, the frame is skipped and the core runs on the graph
    // unchanged.
    GridInfo tc = GridInfo.of(graph);

    if ((tc != null) && (sp != null)) {
      NodeMap hiddenDpKey = graph.createNodeMap();

      double outerMinX = Double.MAX_VALUE;
      double outerMinY = Double.MAX_VALUE;
      double outerMaxX = -Double.MAX_VALUE;
      double outerMaxY = -Double.MAX_VALUE;

      // Outer bounds are the union of all column and row extents. For example, columns at x=0
      // width 100 and x=100 width 50 with one row at y=0 height 40 give X 0..150 and Y 0..40.
      for (ItemCursor colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column col = (Column) colc.current();

        outerMinX = Math.min(outerMinX, col.x());
        outerMaxX = Math.max(outerMaxX, col.x() + col.width());
      }

      for (ItemCursor rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row row = (Row) rowc.current();

        outerMinY = Math.min(outerMinY, row.y());
        outerMaxY = Math.max(outerMaxY, row.y() + row.height());
      }

      // The four bars are each spacing thick and sit just outside the bounds. With spacing 10 and
      // the bounds above, left is at (-10,0) sized 10x40 and top is at (0,-10) sized 150x10.
      double spacing = sp.getSpacing();

      // left
      this.addPlacedNode(new Point(outerMinX - spacing, outerMinY), spacing, outerMaxY - outerMinY, hiddenDpKey, graph);

      // right
      this.addPlacedNode(new Point(outerMaxX, outerMinY), spacing, outerMaxY - outerMinY, hiddenDpKey, graph);

      // top
      this.addPlacedNode(new Point(outerMinX, outerMinY - spacing), outerMaxX - outerMinX, spacing, hiddenDpKey, graph);

      // bottom
      this.addPlacedNode(new Point(outerMinX, outerMaxY), outerMaxX - outerMinX, spacing, hiddenDpKey, graph);

      HashMap points = new HashMap();

      // Each column gets corner nodes at its edges on the outer top and bottom lines. Adjacent
      // columns share the nodes on their common boundary, for example (100,0) and (100,40). The
      // containsEdge checks keep that shared vertical from being added twice.
      for (ItemCursor colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column col = (Column) colc.current();

        Node tl = this.getOrAddCenterNode(new Point(col.x(), outerMinY), points, spacing, spacing, hiddenDpKey, graph);
        Node tr = this.getOrAddCenterNode(new Point(col.x() + col.width(), outerMinY), points, spacing, spacing, hiddenDpKey, graph);
        Node bl = this.getOrAddCenterNode(new Point(col.x(), outerMaxY), points, spacing, spacing, hiddenDpKey, graph);
        Node br = this.getOrAddCenterNode(new Point(col.x() + col.width(), outerMaxY), points, spacing, spacing, hiddenDpKey, graph);

        graph.createEdge(tl, tr);
        graph.createEdge(bl, br);

        if (!graph.containsEdge(tl, bl)) {
          graph.createEdge(tl, bl);
        }

        if (!graph.containsEdge(tr, br)) {
          graph.createEdge(tr, br);
        }
      }

      // Each row gets corner nodes on the outer left and right lines, joined across and down. Rows
      // that share a boundary reuse those nodes and edges.
      for (ItemCursor rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row row = (Row) rowc.current();

        Node lt = this.getOrAddCenterNode(new Point(outerMinX, row.y()), points, spacing, spacing, hiddenDpKey, graph);
        Node rt = this.getOrAddCenterNode(new Point(outerMaxX, row.y()), points, spacing, spacing, hiddenDpKey, graph);
        Node lb = this.getOrAddCenterNode(new Point(outerMinX, row.y() + row.height()), points, spacing, spacing, hiddenDpKey, graph);
        Node rb = this.getOrAddCenterNode(new Point(outerMaxX, row.y() + row.height()), points, spacing, spacing, hiddenDpKey, graph);

        if (!graph.containsEdge(lt, rt)) {
          graph.createEdge(lt, rt);
        }

        if (!graph.containsEdge(lb, rb)) {
          graph.createEdge(lb, rb);
        }

        if (!graph.containsEdge(lt, lb)) {
          graph.createEdge(lt, lb);
        }

        if (!graph.containsEdge(rt, rb)) {
          graph.createEdge(rt, rb);
        }
      }

      // hide marked nodes during the core layout
      GraphHider nh = new GraphHider(graph);
      // The hidden nodes are out of the graph while the core runs and come back through unhideAll.
      NodeList modNodes = findMarkedNodes(graph);

      if (!modNodes.isEmpty()) {
        nh.hide(modNodes);
      }

      // The original mode and the original scope provider are read here so they can be restored
      // once the core has finished.
      final Object dpKey = sp.scopeKey();
      final DataProvider spdp = graph.getDataProvider(dpKey);
      final DataProvider modDp = graph.getDataProvider(sp.dataKey());
      final byte mode = sp.getMode();

      // restricts the core layout to the edges in the original scope, excluding edges of helper nodes
      DataMapAdapter dp = new DataMapAdapter() {
        // override
        public boolean getBool(final Object dataHolder) {
          Edge edge = (Edge) dataHolder;

          if (mode == 2) {
            if (!spdp.getBool(edge)) {
              return false;
            }
          }

          if (mode == 4) {
            if (!modDp.getBool(edge.source()) && !modDp.getBool(edge.target())) {
              return false;
            }
          } else {
            if (hiddenDpKey.getBool(edge.source())) {
              return false;
            }
          }

          return true;
        }
      };

      // The core is run in mode 2 so it reads scope from the adapter installed just below.
      sp.setMode((byte) 2);
      graph.addDataProvider(dpKey, dp);
      this.getCoreLayouter().doLayout(graph);
      nh.unhideAll();

      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        {
          if (hiddenDpKey.getBool(nc.node())) {
            graph.removeNode(nc.node());
          }
        }
      }

      // The mode is restored. The adapter is replaced by the original scope provider, or simply
      // removed if there was none.
      sp.setMode(mode);
      graph.removeDataProvider(dpKey);

      if (spdp != null) {
        graph.addDataProvider(dpKey, spdp);
      }

      graph.disposeNodeMap(hiddenDpKey);

      // Each column and row gets its current position and size written back through its setters
      // after the core layout.
      for (ItemCursor colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column cc = (Column) colc.current();

        cc.setX(cc.x());
        cc.setWidth(cc.width());
      }

      for (ItemCursor rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row cr = (Row) rowc.current();

        cr.setY(cr.y());
        cr.setHeight(cr.height());
      }

      return;
    }

    this.getCoreLayouter().doLayout(graph);
  }

  /**
   * Returns an empty list unless the graph type supports grids and has a MARK_KEY provider. Only
   * nodes whose NodeMark reports isMarked are included.
   */
  private NodeList findMarkedNodes(final LayoutGraph graph) {
    NodeList modNodes = new NodeList();
    DataProvider modDp = graph.getDataProvider(GridInfo.MARK_KEY);

    if (GraphTypes.supportsGrid(graph) && (modDp != null)) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        NodeMark mark = (NodeMark) modDp.get(nc.node());

        if ((mark != null) && mark.isMarked()) {
          modNodes.add(nc.node());
        }
      }
    }

    return modNodes;
  }

  /**
   * Finds a spacing layouter in the current configuration.
   */
  SpacingLayouter findSpacingLayouter() {
    // Walks down the chain of stage cores and returns the first SpacingLayouter. It gives null
    // once it reaches a core that is not a LayoutStage.
    Layouter core = this.getCoreLayouter();

    while (core instanceof LayoutStage) {
      if (core instanceof SpacingLayouter) {
        return (SpacingLayouter) core;
      }

      core = ((LayoutStage) core).getCoreLayouter();
    }

    return null;
  }

  static class ProbeLayouter extends AbstractStage {
    boolean layoutable;
    LayoutStage wrappedLayouter;
    Layouter savedCoreLayouter;

    /**
     * Installs itself as the wrapped stage's core at construction and keeps the displaced core for
     * the check and the restore.
     */
    ProbeLayouter(final LayoutStage fl) {
      this.layoutable = true;
      this.savedCoreLayouter = fl.getCoreLayouter();
      this.wrappedLayouter = fl;
      fl.setCoreLayouter(this);
    }

    public void doLayout(final LayoutGraph g) {
      // Replaces the real layout with a feasibility check of the saved core. The flag only goes
      // from true to false.
      if (!this.savedCoreLayouter.canLayout(g)) {
        this.layoutable = false;
      }
    }

    public boolean canLayout(final LayoutGraph g) {
      this.wrappedLayouter.setCoreLayouter(this.savedCoreLayouter);

      return this.layoutable;
    }
  }
}
