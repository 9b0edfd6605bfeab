// Stand-in for the missing graph library: edit mode of a graph view: pressing the left button on
// a selected node and dragging moves all selected nodes; group reassignment is a flag for
// subclasses, written from its callers.
package org.calderio.graphml.P;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class EditMode extends ViewMode {
  private boolean groupReassignmentEnabled = true;
  private boolean moving;
  private double lastX;
  private double lastY;

  public EditMode() {
  }

  public void setGroupReassignmentEnabled(boolean b) {
    groupReassignmentEnabled = b;
  }

  public void mousePressedLeft(double x, double y) {
    moving = false;
    if (view == null) {
      return;
    }
    Node n = new HitInfo(view.getGraph2D(), x, y, HitInfo.NODES, true).getHitNode();
    if (n != null && view.getGraph2D().isSelected(n)) {
      moving = true;
      lastX = x;
      lastY = y;
    }
  }

  public void mouseDraggedLeft(double x, double y) {
    if (!moving || view == null) {
      return;
    }
    Graph2D g = view.getGraph2D();
    double dx = x - lastX;
    double dy = y - lastY;
    for (NodeCursor c = g.selectedNodes(); c.ok(); c.next()) {
      g.getRealizer(c.node()).moveBy(dx, dy);
    }
    lastX = x;
    lastY = y;
    g.updateViews();
  }

  public void mouseReleasedLeft(double x, double y) {
    moving = false;
  }

}
