// Stand-in for the missing graph library: edit mode of a graph view: pressing the left button on
// a selected node and dragging moves all selected nodes; group reassignment is a flag for
// subclasses, written from its callers.
package org.calderio.graphml.P;

import org.calderio.graphml.h.p;
import org.calderio.graphml.h.q;

public class bk extends cU {
  private boolean groupReassignmentEnabled = true;
  private boolean moving;
  private double lastX;
  private double lastY;

  public bk() {
  }

  public void setGroupReassignmentEnabled(boolean b) {
    groupReassignmentEnabled = b;
  }

  public void mousePressedLeft(double x, double y) {
    moving = false;
    if (view == null) {
      return;
    }
    p n = new aM(view.B(), x, y, aM.NODES, true).i();
    if (n != null && view.B().isSelected(n)) {
      moving = true;
      lastX = x;
      lastY = y;
    }
  }

  public void mouseDraggedLeft(double x, double y) {
    if (!moving || view == null) {
      return;
    }
    V g = view.B();
    double dx = x - lastX;
    double dy = y - lastY;
    for (q c = g.selectedNodes(); c.ok(); c.next()) {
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
