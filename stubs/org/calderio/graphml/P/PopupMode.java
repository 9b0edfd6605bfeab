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
    double x = view.toWorldCoordX(e.getX());
    double y = view.toWorldCoordY(e.getY());
    Graph2D g = view.getGraph2D();
    HitInfo hit = new HitInfo(g, x, y, HitInfo.ALL, true);
    JPopupMenu menu;
    if (hit.getHitNode() != null) {
      if (!g.isSelected(hit.getHitNode())) {
        g.unselectAll();
        g.setSelected(hit.getHitNode(), true);
      }
      menu = getNodePopup(hit.getHitNode());
    } else if (hit.getHitEdge() != null) {
      if (!g.isSelected(hit.getHitEdge())) {
        g.unselectAll();
        g.setSelected(hit.getHitEdge(), true);
      }
      menu = hit.getHitBend() != null ? getEdgeBendPopup(hit.getHitEdge(), hit.getHitBend()) : getEdgePopup(hit.getHitEdge());
    } else if (g.isSelectionEmpty()) {
      menu = getPaperPopup(x, y);
    } else {
      menu = getSelectionPopup(x, y);
    }
    g.updateViews();
    if (menu != null) {
      menu.show(view.getCanvasComponent(), e.getX(), e.getY());
    }
    return true;
  }
}
