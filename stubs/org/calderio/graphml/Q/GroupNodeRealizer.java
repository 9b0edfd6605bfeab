// Stand-in for the missing graph library: realizer of a group node: a rectangle that, while open
// and auto-sizing, encloses the realizers of its children (and their labels, if asked) plus its
// border insets, never smaller than its minimal insets allow; closed it keeps its own (closed)
// size. Also reached as hierarchy/nodes/grouping.GroupNodeLayout. Written from its callers.
package org.calderio.graphml.Q;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.P.GenericNodeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.h.NodeCursor;

public class GroupNodeRealizer extends GenericNodeRealizer implements org.calderio.graphml.nodes.BorderedNodeLayout, org.calderio.graphml.nodes.LabelAwareNodeLayout {
  protected boolean groupClosed;
  protected boolean autoBoundsEnabled = true;
  protected Insets borderInsets = new Insets(15, 15, 15, 15);
  protected Insets minimalInsets = new Insets(0, 0, 0, 0);
  protected boolean considerNodeLabelSize;
  protected double closedWidth = 50;
  protected double closedHeight = 50;

  public GroupNodeRealizer() {
    super();
    setTransparent(false);
  }

  GroupNodeRealizer(boolean closed) {
    this();
    groupClosed = closed;
  }

  public GroupNodeRealizer(NodeRealizer o) {
    super(o);
    if (o instanceof GroupNodeRealizer) {
      GroupNodeRealizer g = (GroupNodeRealizer) o;
      groupClosed = g.groupClosed;
      autoBoundsEnabled = g.autoBoundsEnabled;
      borderInsets = g.borderInsets;
      minimalInsets = g.minimalInsets;
      considerNodeLabelSize = g.considerNodeLabelSize;
      closedWidth = g.closedWidth;
      closedHeight = g.closedHeight;
    }
  }

  public NodeRealizer createCopy(NodeRealizer r) {
    return new GroupNodeRealizer(r);
  }

  public boolean isGroupClosed() {
    return groupClosed;
  }

  /** Closing keeps the centre and switches to the closed size; opening re-fits the children. */
  public void setGroupClosed(boolean closed) {
    if (closed == groupClosed) {
      return;
    }
    groupClosed = closed;
    if (closed) {
      setSize(closedWidth, closedHeight);
    } else {
      updateAutoSizeBounds();
    }
  }

  public boolean isAutoBoundsEnabled() {
    return autoBoundsEnabled;
  }

  public void setAutoBoundsEnabled(boolean b) {
    autoBoundsEnabled = b;
    updateAutoSizeBounds();
  }

  public double getClosedWidth() {
    return closedWidth;
  }

  public double getClosedHeight() {
    return closedHeight;
  }

  public void setClosedWidth(double w) {
    closedWidth = w;
  }

  public void setClosedHeight(double h) {
    closedHeight = h;
  }

  public boolean isAutoResize() {
    return autoBoundsEnabled;
  }

  public void setAutoResize(boolean b) {
    setAutoBoundsEnabled(b);
  }

  public Insets getBorderInsets() {
    return borderInsets;
  }

  public void setBorderInsets(Insets i) {
    borderInsets = i == null ? new Insets(0, 0, 0, 0) : i;
    updateAutoSizeBounds();
  }

  public Insets getMinimalInsets() {
    return minimalInsets;
  }

  public void setMinimalInsets(Insets i) {
    minimalInsets = i == null ? new Insets(0, 0, 0, 0) : i;
  }

  public boolean isConsiderNodeLabelSize() {
    return considerNodeLabelSize;
  }

  public void setConsiderNodeLabelSize(boolean b) {
    considerNodeLabelSize = b;
    updateAutoSizeBounds();
  }

  /** Fits the bounds around the children (if open and auto-sizing). */
  public void updateAutoSizeBounds() {
    Graph2D g = getGraph2D();
    if (groupClosed || !autoBoundsEnabled || g == null || getNode() == null || g.getHierarchyManager() == null) {
      return;
    }
    Rectangle2D r = null;
    for (NodeCursor c = g.getHierarchyManager().getChildren(getNode()); c.ok(); c.next()) {
      NodeRealizer cr = g.getRealizer(c.node());
      if (cr == null || !cr.isVisible()) {
        continue;
      }
      Rectangle2D b = cr.getBoundingBox();
      if (considerNodeLabelSize) {
        b = new Rectangle2D.Double();
        cr.calcUnionRect(b);
      }
      r = r == null ? b : r.createUnion(b);
    }
    if (r != null) {
      Insets in = borderInsets;
      double w = Math.max(r.getWidth() + in.left + in.right, minimalInsets.left + minimalInsets.right);
      double h = Math.max(r.getHeight() + in.top + in.bottom, minimalInsets.top + minimalInsets.bottom);
      setFrame(r.getX() - in.left, r.getY() - in.top, w, h);
    }
  }
}
