package de.caldenia.gui.view;

import de.caldenia.util.ConfigurationManager;

import java.awt.Rectangle;

import javax.swing.JPopupMenu;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.HitInfo;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;

/**
 * Static helpers for hit tests and context menus on a view.
 */
public class ViewModeUtils {
  /**
   * Returns the {@link Node} node that is located at the given view coordinates or
   * null if there is no visible node at the given location.
   * 
   * @param viewX x-location of the mouse pointer
   * @param viewY y-location of the mouse pointer
   * @param group currently ignored
   * @return a node instance or null
   */
  public static Node checkForNodeOnCoords(Graph2DView view, double viewX, double viewY, boolean group) {
    // The query point is shifted by one unit on both axes; the group flag is not read.
    Node node = new HitInfo(view.getGraph2D(), viewX + 1, viewY + 1, 4, true).getHitNode();
    if (node == null) {
      return null;
    } else {
      // A hidden node counts as no hit.
      return (view.getGraph2D().getRealizer(node).isVisible()) ? node : null;
    }
  }

  /**
   * Returns the {@link Edge} edge that is located at the given view coordinates or
   * null if there is no visible edge at the given location.
   * 
   * @param viewX x-location of the mouse pointer
   * @param viewY y-location of the mouse pointer
   * @return an edge instance or null
   */
  public static Edge checkForEdgeOnCoords(Graph2DView view, double viewX, double viewY) {
    Edge edge = new HitInfo(view.getGraph2D(), viewX + 1, viewY + 1, 3, true).getHitEdge();
    if (edge == null) {
      return null;
    } else {
      // A hidden edge counts as no hit.
      return (view.getGraph2D().getRealizer(edge).isVisible()) ? edge : null;
    }
  }

  /**
   * Returns the {@link Bend} bend that is located at the given view coordinates or
   * null if the given edge is null or there is no bend at the given location.
   * 
   * @param e the edge to check for a bend
   * @param viewX x-location of the mouse pointer
   * @param viewY y-location of the mouse pointer
   * @return a t instance or null
   */
  public static Bend checkForBendOnCoords(Graph2DView view, Edge e, double viewX,
      double viewY) {
    // A bend is looked up only when an edge was hit.
    if (e == null) {
      return null;
    } else {
      return new HitInfo(view.getGraph2D(), viewX + 1, viewY + 1, 1, true).getHitBend();
    }
  }

  /**
   * Show the appropriate popup menu at the location of the given coordinates. For
   * determining the appropriate popup menu instance, the network element currently
   * located at the location is taken into account.
   * 
   * @param popupMode the popup mode used to query the popup menu factory methods
   * @param viewX x-coordinate in view coordinates
   * @param viewY y-coordinate in view coordinates
   */
  public static void showPopupMenu(Graph2DView view, double viewX, double viewY, CaldeniaPopupMode popupMode) {
    int x = view.toViewCoordX(viewX);
    int y = view.toViewCoordY(viewY);
    JPopupMenu popup = null;

    // A node wins over an edge, and a bend only matters with an edge. The three branches below
    // exclude each other, so at most one popup is shown.
    Node node = checkForNodeOnCoords(view, viewX, viewY, false);
    Edge edge = checkForEdgeOnCoords(view, viewX, viewY);
    Bend bend = checkForBendOnCoords(view, edge, viewX, viewY);

    // node selected
    if (node != null) {
      // A click on an unselected element replaces the selection with it; a click on a selected one
      // keeps the existing selection.
      if (!view.getGraph2D().isSelected(node)) {
        view.getGraph2D().unselectAll();
        view.getGraph2D().setSelected(node, true);
        view.getGraph2D().updateViews();
      }
      popup = popupMode.getNodePopup(node);
      popup.show(view.getCanvasComponent(), x, y);
    }

    if (node == null && edge != null) {
      if (!view.getGraph2D().isSelected(edge)) {
        view.getGraph2D().unselectAll();
        view.getGraph2D().setSelected(edge, true);
        view.getGraph2D().updateViews();
      }
      if (bend == null) {
        popup = popupMode.getEdgePopup(edge);
        popup.show(view.getCanvasComponent(), x, y);
      } else {
        popup = popupMode.getEdgeBendPopup(edge, bend);
        popup.show(view.getCanvasComponent(), x, y);
      }
    }

    if (node == null && edge == null) {
      // On empty space the selection popup is chosen whenever anything is selected.
      if (view.getGraph2D().isSelectionEmpty()) {
        popup = popupMode.getPaperPopup(x, y);
        popup.show(view.getCanvasComponent(), x, y);
      } else {
        popup = popupMode.getSelectionPopup(x, y);
        popup.show(view.getCanvasComponent(), x, y);
      }
    }
  }

  public static void adoptViewProperties(Graph2DView source, Graph2DView overview) {
    // Configured defaults go first, so the values copied from source below take precedence over
    // them.
    ConfigurationManager.applyProperties(overview);
    Rectangle bounds = source.getVisibleRect();
    overview.setZoom(source.getZoom());
    overview.setWorldRect(bounds.x, bounds.y, bounds.width, bounds.height);
    overview.setViewPoint(source.getViewPoint2D().getX(), source.getViewPoint2D().getY());
    overview.setGraph2DRenderer(source.getGraph2DRenderer());
    overview.setPaintDetailThreshold(source.getPaintDetailThreshold());
  }

}
