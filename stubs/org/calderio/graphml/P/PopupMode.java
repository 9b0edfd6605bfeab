// Stand-in for the missing graph library: pop-up mode of a graph view: a pop-up trigger shows the
// menu that the subclass makes for the node, edge, bend, selection or empty space under the
// pointer, written from its callers.
package org.calderio.graphml.P;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

public class PopupMode extends ViewMode {

  public PopupMode() {
  }

  public JPopupMenu getNodePopup(Node node) {
    return null;
  }

  public JPopupMenu getEdgePopup(Edge edge) {
    return null;
  }

  public JPopupMenu getEdgeBendPopup(Edge edge, Bend bend) {
    return getEdgePopup(edge);
  }

  public JPopupMenu getPaperPopup(double x, double y) {
    return null;
  }

  public JPopupMenu getSelectionPopup(double x, double y) {
    return null;
  }

  public void mousePressed(MouseEvent e) {
    if (!showPopup(e)) {
      super.mousePressed(e);
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (!showPopup(e)) {
      super.mouseReleased(e);
    }
  }

  private boolean showPopup(MouseEvent e) {
    if (view == null || !e.isPopupTrigger()) {
      return false;
    }
    double x = view.e(e.getX());
    double y = view.f(e.getY());
    Graph2D g = view.B();
    HitInfo hit = new HitInfo(g, x, y, HitInfo.ALL, true);
    JPopupMenu menu;
    if (hit.i() != null) {
      if (!g.isSelected(hit.i())) {
        g.unselectAll();
        g.setSelected(hit.i(), true);
      }
      menu = getNodePopup(hit.i());
    } else if (hit.k() != null) {
      if (!g.isSelected(hit.k())) {
        g.unselectAll();
        g.setSelected(hit.k(), true);
      }
      menu = hit.j() != null ? getEdgeBendPopup(hit.k(), hit.j()) : getEdgePopup(hit.k());
    } else if (g.isSelectionEmpty()) {
      menu = getPaperPopup(x, y);
    } else {
      menu = getSelectionPopup(x, y);
    }
    g.updateViews();
    if (menu != null) {
      menu.show(view.r(), e.getX(), e.getY());
    }
    return true;
  }
}
