package de.caldenia.gui.view;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Mediator;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.Lang;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.PopupMode;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;

/**
 * This class implements the PopupMode of the Graphics without having to handle
 * Keyevents etc.
 */

public class CaldeniaPopupMode extends PopupMode {

  // the current active view

  private Graph2DView mainView;

  // reference to the mediator

  private Mediator mediator;

  // reference to the mainWindow

  private CaldeniaWindow caldeniaWindow;

  /**
   * Constructor for PopupMode, takes the whole CaldeniaWindow to handle the
   * non-popup actions.
   */
  public CaldeniaPopupMode(CaldeniaWindow caldeniaWindow) {

    // store a reference to the mainWindow
    this.caldeniaWindow = caldeniaWindow;

    // store a reference to the current active view
    mainView = caldeniaWindow.getActiveView();

    // store a reference to the mediator
    mediator = Mediator.getInstance();
  }

  /**
   * Returns the Popupmenu for Nodes.
   * 
   * @param selectedNode The node for which the menu is requested.
   * @return The Popupmenu for Nodes.
   */
  @Override
  public JPopupMenu getNodePopup(Node selectedNode) {
    // A new menu is built on every call. The clicked node is stored in the window before any
    // action is added, because the actions read it from there.
    JPopupMenu popup = new JPopupMenu();

    // Remember selected node to access it in actions
    caldeniaWindow.setClickedNode(selectedNode);

    // check if the network has labels
    if (mediator.getActiveNetwork().getNodeAttributeManager().getLabelAttribute() != null) {
      // check if the selected node has a label
      if (mainView.getGraph2D().getRealizer(selectedNode).getLabel()
          .isVisible()) {
        // they do, so we might edit/hide them
        popup.add(caldeniaWindow.actionMap.get("doEditNodeLabel"));
        popup.add(caldeniaWindow.actionMap.get("doHideNodeLabel"));
      } else {
        // no labels, so they must be shown
        popup.add(caldeniaWindow.actionMap.get("doShowNodeLabel"));
      }
    }

    // This separator is always added, even when no label items precede it.
    popup.addSeparator();

    // group nodes and unhide
    popup.add(caldeniaWindow.actionMap.get("doCreateGroupNode"));
    // Assumes the active network is a HierarchyNetwork. Ungroup and collapse appear only when
    // groups exist; expand is always offered.
    if (((HierarchyNetwork) mediator.getActiveNetwork()).containsGroups()) {
      popup.add(caldeniaWindow.actionMap.get("doUngroup"));
      popup.add(caldeniaWindow.actionMap.get("doCollapseAllGroups"));
    }
    popup.add(caldeniaWindow.actionMap.get("doExpandAllGroups"));

    // cut copy and paste nodes
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("doCutNode"));
    popup.add(caldeniaWindow.actionMap.get("doCopyNode"));
    popup.add(caldeniaWindow.actionMap.get("doPasteNode"));
    popup.add(caldeniaWindow.actionMap.get("doDeleteNode"));

    // template
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("doApplyNodeTemplate"));

    // properties
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("showNodeProperties"));

    // Neighbourhood selection is offered only in development mode.
    if (Mediator.DEVEL_MODE) {
      popup.add(caldeniaWindow.actionMap.get("selectNeighborhood"));
    }
    return popup;
  }

  /**
   * Returns the Popupmenu for Edges.
   * 
   * @param selectedEdge The Edge for which the menu is requested.
   * @return The Popupmenu for Edges.
   */

  @Override
  public JPopupMenu getEdgePopup(Edge selectedEdge) {

    JPopupMenu popup = new JPopupMenu();

    // Remember selected edge to access it in actions
    caldeniaWindow.setClickedEdge(selectedEdge);

    // here we have to check if there are more than one
    // selected edges
    EdgeCursor c = mainView.getGraph2D().selectedEdges();
    // Advancing once and testing ok() checks for exactly one selected edge. Label items then act
    // on the first selected edge, not on selectedEdge.
    Edge e = (Edge) c.current();
    c.next();
    if (!c.ok()) {

      // check if the network has labels
      if (mediator.getActiveNetwork().getEdgeAttributeManager().getLabelAttribute() != null) {

        // check if the selected edge has a label
        if (mainView.getGraph2D().getRealizer(e).getLabel().isVisible()) {

          // label, so we might edit/hide them
          popup.add(caldeniaWindow.actionMap.get("doEditEdgeLabel"));
          popup.add(caldeniaWindow.actionMap.get("doHideEdgeLabel"));
          popup.addSeparator();
        } else {
          // no labels, so they must be shown
          popup.add(caldeniaWindow.actionMap.get("doShowEdgeLabel"));

          popup.addSeparator();
        }
      }

      // delete edge
      popup.add(caldeniaWindow.actionMap.get("doDeleteEdge"));
    } else {
      // Delete is offered for any number of selected edges.
      popup.add(caldeniaWindow.actionMap.get("doDeleteEdge"));
    }

    // direction, reverse
    popup.addSeparator();
    // Both submenus are rebuilt on every call, so each popup gets its own menu instances.
    popup.add(getDirectionMenu());
    popup.add(getConfirmationMenu());

    // template
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("doApplyEdgeTemplate"));

    // properties
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("showEdgeProperties"));

    if (Mediator.DEVEL_MODE) {
      popup.add(caldeniaWindow.actionMap.get("selectNeighborhoodLinks"));
    }
    return popup;
  }

  private JMenu getConfirmationMenu() {
    JMenu confirmation = new JMenu(Lang.getString("menu.confirmation.menuItem"));
    // The mnemonic is the first character of the localized string.
    confirmation.setMnemonic(Lang.getString("menu.confirmation.mnemonic").charAt(0));
    confirmation.add(caldeniaWindow.actionMap.get("doReverseConf"));
    confirmation.add(caldeniaWindow.actionMap.get("doMakeConfirmed"));
    confirmation.add(caldeniaWindow.actionMap.get("doMakeUnconfirmed"));
    return confirmation;
  }

  private JMenu getDirectionMenu() {
    JMenu direction = new JMenu(Lang.getString("menu.direction.menuItem"));
    direction.setMnemonic(Lang.getString("menu.direction.mnemonic").charAt(0));
    direction.add(caldeniaWindow.actionMap.get("doReverseDirection"));
    direction.add(caldeniaWindow.actionMap.get("doMakeDirected"));
    direction.add(caldeniaWindow.actionMap.get("doMakeUndirected"));
    return direction;
  }

  /**
   * Returns the Popupmenu for edge-bends.
   * 
   * @param selectedEdge The Edge for which the menu is requested.
   * @param selectedBend The bend for which the menu is requested.
   * @return The Popupmenu for edge-bends.
   */
  public JPopupMenu getEdgeBendPopup(Edge selectedEdge, Bend selectedBend) {

    JPopupMenu popup = new JPopupMenu();

    // Remember selected bend to access it in actions
    caldeniaWindow.setClickedBend(selectedBend);

    // here we have to check if there are more than one
    // selected edges
    EdgeCursor c = mainView.getGraph2D().selectedEdges();
    // Unlike the edge popup, this does not check whether the network has an edge label attribute.
    Edge e = (Edge) c.current();
    c.next();
    if (!c.ok()) {
      if (mainView.getGraph2D().getRealizer(e).getLabel().isVisible()) {

        // label, so we might edit/hide them
        popup.add(caldeniaWindow.actionMap.get("doEditEdgeLabel"));
        popup.add(caldeniaWindow.actionMap.get("doHideEdgeLabel"));
        popup.add(caldeniaWindow.actionMap.get("doDeleteEdge"));

      } else {
        // no labels, so they must be shown
        popup.add(caldeniaWindow.actionMap.get("doShowEdgeLabel"));
        popup.add(caldeniaWindow.actionMap.get("doDeleteEdge"));
      }
    } else {
      popup.add(caldeniaWindow.actionMap.get("doDeleteEdge"));
    }

    // properties
    popup.add(caldeniaWindow.actionMap.get("showEdgeProperties"));

    // Delete
    popup.addSeparator();
    popup.add(caldeniaWindow.actionMap.get("doDeleteBend"));

    return popup;
  }

  /**
   * Returns the Popupmenu for the Paper (empty space in the view).
   * 
   * @param x absolute x coordinate of the point in the view
   * @param y absolute y coordinate of the point in the view
   * @return The Popupmenu for the Paper (empty space in the view).
   */
  @Override
  public JPopupMenu getPaperPopup(double x, double y) {

    // x and y are not read; paste is offered only when the window reports something to paste.
    JPopupMenu popup = new JPopupMenu();

    // zoom
    popup.add(caldeniaWindow.actionMap.get("doZoomOut"));
    popup.add(caldeniaWindow.actionMap.get("doZoomIn"));

    popup.add(caldeniaWindow.actionMap.get("doFitContent"));

    // paste nodes
    if (caldeniaWindow.canPaste())
      popup.add(caldeniaWindow.actionMap.get("doPasteNode"));

    return popup;
  }

  /**
   * Returns the Popupmenu for the Selection (if there is some).
   * 
   * @return The Popupmenu for the Selection.
   */
  @Override
  public JPopupMenu getSelectionPopup(double x, double y) {

    // x and y are not read here either.
    JPopupMenu popup = new JPopupMenu();

    // zoom
    popup.add(caldeniaWindow.actionMap.get("doZoomToSelection"));

    // paste nodes
    if (caldeniaWindow.canPaste())
      popup.add(caldeniaWindow.actionMap.get("doPasteNode"));
    return popup;
  }
}
