package org.calderio.graphml.frame;

import java.util.HashMap;

import org.calderio.graphml.N.k;
import org.calderio.graphml.h.u;
import org.calderio.graphml.h.c;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;
import org.calderio.graphml.h.r;
import org.calderio.graphml.h.s;
import org.calderio.graphml.i.m;
import org.calderio.graphml.label.AbstractStage;
import org.calderio.graphml.label.X;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.types.GraphTypes;
import org.calderio.graphml.grid.Column;
import org.calderio.graphml.grid.GridInfo;
import org.calderio.graphml.grid.NodeMark;
import org.calderio.graphml.grid.Row;

public class FrameLayouter extends AbstractStage {
  public FrameLayouter() {
  }

  public FrameLayouter(final X layouter) {
    super(layouter);
  }

  public boolean canLayout(final Q g) {
    if (getCoreLayouter() == null) {

      return true;
    } else {
      // Constructing the probe installs it as this stage's core layouter, so the following
      // doLayout does the frame setup and then hands the graph to the probe instead of the real
      // core.
      ProbeLayouter pl = new ProbeLayouter(this);

      this.doLayout(g);

      // Besides returning the result, this call puts the saved core layouter back; skipping it
      // would leave the probe installed.
      return pl.canLayout(g);
    }
  }

  private p addPlacedNode(final m loc, final double width, final double height, final s hiddenDpKey, final Q graph) {
    p v = graph.createNode();

    hiddenDpKey.setBool(v, true); // mark as temporary helper node

    graph.setSize(v, width, height);
    graph.setLocation(v, loc);

    return v;
  }

  /**
   * Points is keyed by Location, so a grid corner shared by a column and a row gets a single node.
   * Reuse only works if equal coordinates give equal Location keys.
   */
  private p getOrAddCenterNode(final m loc, final HashMap points, final double width, final double height, final s hiddenDpKey, final Q graph) {
    p v = (p) points.get(loc);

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

  public void doLayout(final Q graph) {
    SpacingLayouter sp = findSpacingLayouter();
    GridInfo tc = GridInfo.of(graph);

    if ((tc != null) && (sp != null)) {
      s hiddenDpKey = graph.createNodeMap();

      // With no columns or rows, the min stays at MAX_VALUE and the max at -MAX_VALUE.
      double outerMinX = Double.MAX_VALUE;
      double outerMinY = Double.MAX_VALUE;
      double outerMaxX = -Double.MAX_VALUE;
      double outerMaxY = -Double.MAX_VALUE;

      for (u colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column col = (Column) colc.current();

        outerMinX = Math.min(outerMinX, col.x());
        outerMaxX = Math.max(outerMaxX, col.x() + col.width());
      }

      for (u rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row row = (Row) rowc.current();

        outerMinY = Math.min(outerMinY, row.y());
        outerMaxY = Math.max(outerMaxY, row.y() + row.height());
      }

      // Four bars, each as thick as the spacing, enclose the grid bounds. With x 0..100, y 0..50
      // and spacing 10: left at (-10,0) sized 10x50, right at (100,0), top at (0,-10) sized
      // 100x10, bottom at (0,50).
      double spacing = sp.getSpacing();

      // left
      this.addPlacedNode(new m(outerMinX - spacing, outerMinY), spacing, outerMaxY - outerMinY, hiddenDpKey, graph);

      // right
      this.addPlacedNode(new m(outerMaxX, outerMinY), spacing, outerMaxY - outerMinY, hiddenDpKey, graph);

      // top
      this.addPlacedNode(new m(outerMinX, outerMinY - spacing), outerMaxX - outerMinX, spacing, hiddenDpKey, graph);

      // bottom
      this.addPlacedNode(new m(outerMinX, outerMaxY), outerMaxX - outerMinX, spacing, hiddenDpKey, graph);

      HashMap points = new HashMap();

      // Neighbouring columns share corner nodes, so the vertical edges are only added when
      // missing.
      for (u colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column col = (Column) colc.current();

        p tl = this.getOrAddCenterNode(new m(col.x(), outerMinY), points, spacing, spacing, hiddenDpKey, graph);
        p tr = this.getOrAddCenterNode(new m(col.x() + col.width(), outerMinY), points, spacing, spacing, hiddenDpKey, graph);
        p bl = this.getOrAddCenterNode(new m(col.x(), outerMaxY), points, spacing, spacing, hiddenDpKey, graph);
        p br = this.getOrAddCenterNode(new m(col.x() + col.width(), outerMaxY), points, spacing, spacing, hiddenDpKey, graph);

        graph.createEdge(tl, tr);
        graph.createEdge(bl, br);

        if (!graph.containsEdge(tl, bl)) {
          graph.createEdge(tl, bl);
        }

        if (!graph.containsEdge(tr, br)) {
          graph.createEdge(tr, br);
        }
      }

      // The column pass may already have created these corner edges, so every edge is checked
      // first.
      for (u rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row row = (Row) rowc.current();

        p lt = this.getOrAddCenterNode(new m(outerMinX, row.y()), points, spacing, spacing, hiddenDpKey, graph);
        p rt = this.getOrAddCenterNode(new m(outerMaxX, row.y()), points, spacing, spacing, hiddenDpKey, graph);
        p lb = this.getOrAddCenterNode(new m(outerMinX, row.y() + row.height()), points, spacing, spacing, hiddenDpKey, graph);
        p rb = this.getOrAddCenterNode(new m(outerMaxX, row.y() + row.height()), points, spacing, spacing, hiddenDpKey, graph);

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
      org.calderio.graphml.N.u nh = new org.calderio.graphml.N.u(graph);
      r modNodes = findMarkedNodes(graph);

      if (!modNodes.isEmpty()) {
        nh.hide(modNodes);
      }

      final Object dpKey = sp.scopeKey();
      final c spdp = graph.getDataProvider(dpKey);
      final c modDp = graph.getDataProvider(sp.dataKey());
      final byte mode = sp.getMode();

      // restricts the core layout to the edges in the original scope, excluding edges of helper nodes
      k dp = new k() {
        // override
        public boolean getBool(final Object dataHolder) {
          d edge = (d) dataHolder;

          // Mode 2 also requires the edge to be in the old scope. Mode 4 requires at least one end
          // flagged by the spacing data key. Every other mode drops edges whose source is a helper
          // node.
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

      sp.setMode((byte) 2);
      graph.addDataProvider(dpKey, dp);
      this.getCoreLayouter().doLayout(graph);
      nh.unhideAll();

      // This runs after unhideAll, so hidden helper nodes are also removed before the map is
      // disposed.
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
        {
          if (hiddenDpKey.getBool(nc.node())) {
            graph.removeNode(nc.node());
          }
        }
      }

      // Restores the previous mode and scope provider. If none was registered before, the key
      // stays removed.
      sp.setMode(mode);
      graph.removeDataProvider(dpKey);

      if (spdp != null) {
        graph.addDataProvider(dpKey, spdp);
      }

      graph.disposeNodeMap(hiddenDpKey);

      for (u colc = tc.columns().cursor(); colc.ok(); colc.next()) {
        Column cc = (Column) colc.current();

        cc.setX(cc.x());
        cc.setWidth(cc.width());
      }

      for (u rowc = tc.rows().cursor(); rowc.ok(); rowc.next()) {
        Row cr = (Row) rowc.current();

        cr.setY(cr.y());
        cr.setHeight(cr.height());
      }

      return;
    }

    // Without grid info or a spacing layouter, the core layouter runs unchanged.
    this.getCoreLayouter().doLayout(graph);
  }

  private r findMarkedNodes(final Q graph) {
    r modNodes = new r();
    c modDp = graph.getDataProvider(GridInfo.MARK_KEY);

    if (GraphTypes.supportsGrid(graph) && (modDp != null)) {
      for (q nc = graph.nodes(); nc.ok(); nc.next()) {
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
    X core = this.getCoreLayouter();

    // Stops at the first core that is not a stage and returns null if no spacing layouter comes
    // before it.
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
    X savedCoreLayouter;

    ProbeLayouter(final LayoutStage fl) {
      this.layoutable = true;
      this.savedCoreLayouter = fl.getCoreLayouter();
      this.wrappedLayouter = fl;
      fl.setCoreLayouter(this);
    }

    public void doLayout(final Q g) {
      if (!this.savedCoreLayouter.canLayout(g)) {
        this.layoutable = false;
      }
    }

    public boolean canLayout(final Q g) {
      this.wrappedLayouter.setCoreLayouter(this.savedCoreLayouter);

      return this.layoutable;
    }
  }
}
