package de.caldenia.gui.view;

import de.caldenia.base.HierarchyNetwork;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.util.Helper4Graphs;
import de.caldenia.util.Lang;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.EditMode;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * A moving mode for a {@link de.caldenia.base.HierarchyNetwork}.
 */

public class AnalysisMode extends EditMode {

  /**
   * Owning window; it supplies the status bar, the mediator with the active network, and the
   * parallel drawer that is updated while nodes move or resize.
   */
  CaldeniaWindow window;

  // Properties for hotspot interactions
  private double startX, startY, boxX, boxY, boxWidth, boxHeight;

  // dragged or moved
  private boolean isDragged, isMoved, isBendMoved;

  /**
   * Decided once per gesture, on the first drag event: true means rubber-band selection, false
   * means moving the node under the press point.
   */
  private boolean moveOrDrag;

  // in hotspot or not
  private boolean atHotspot;

  /**
   * Set when the press opened a popup, so that the matching release only handles the popup and
   * does not change the selection.
   */
  private boolean popupOnMousePressed;

  /**
   * Bend picked up at the start of a drag; it is cleared on every left release.
   */
  private Bend tempBend;

  // save the hotspot position for each selected node
  private final HashMap<Node, Integer> inHotspotMap;

  /**
   * Drag events that arrive without a preceding left press are ignored.
   */
  private boolean leftPressed;


  /**
   * Create a moving mode for the given window.
   * 
   * @param micw
   *          the window
   */
  public AnalysisMode(CaldeniaWindow micw) {
    window = micw;
    isDragged = false;
    isMoved = false;
    isBendMoved = false;
    moveOrDrag = false;
    atHotspot = false;
    inHotspotMap = new HashMap<Node, Integer>();

    setGroupReassignmentEnabled(false);
    setEditing(false);
  }


  /**
   * Handle mouseMoved events
   */
  public void mouseMoved(double x, double y) {
    super.mouseMoved(x, y);
    window.getStatusBar().setPosition(x, y);

    // Hotspot state is rebuilt on every move, so a drag resizes exactly the nodes whose hotspot
    // was under the cursor at the last move.
    atHotspot = false;
    inHotspotMap.clear();

    // check if the mouse is over a hotspot
    // hotspot indices: 0 north-west, 1 north, 2 north-east, 3 south-west,
    // 4 south, 5 south-east, 6 west, 7 east
    NodeCursor cu = view.getGraph2D().selectedNodes();
    // Several selected nodes can have a hotspot under the cursor; each one is recorded, and the
    // cursor shape comes from the last hit.
    while (cu.ok()) {
      switch (view.getGraph2D().getRealizer(cu.node()).hotSpotHit(x, y)) {
      case 0:
        setCursorAndHotSpot(cu.node(), Cursor.NW_RESIZE_CURSOR, 0);
        break;
      case 1:
        setCursorAndHotSpot(cu.node(), Cursor.N_RESIZE_CURSOR, 1);
        break;
      case 2:
        setCursorAndHotSpot(cu.node(), Cursor.NE_RESIZE_CURSOR, 2);
        break;
      case 3:
        setCursorAndHotSpot(cu.node(), Cursor.SW_RESIZE_CURSOR, 3);
        break;
      case 4:
        setCursorAndHotSpot(cu.node(), Cursor.S_RESIZE_CURSOR, 4);
        break;
      case 5:
        setCursorAndHotSpot(cu.node(), Cursor.SE_RESIZE_CURSOR, 5);
        break;
      case 6:
        setCursorAndHotSpot(cu.node(), Cursor.W_RESIZE_CURSOR, 6);
        break;
      case 7:
        setCursorAndHotSpot(cu.node(), Cursor.E_RESIZE_CURSOR, 7);
        break;
      }
      cu.next();
    }

    if (!atHotspot) {
      view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }


  /**
   * Handle mouseDragged events
   */
  public void mouseDragged(MouseEvent e) {
    // return if left button not pressed
    if (!leftPressed) {
      return;
    }

    // Get the current mouse position
    double currentX = view.toWorldCoordX(e.getX());
    double currentY = view.toWorldCoordY(e.getY());
    // Deltas stay 0 on the first drag event of a gesture, because lastDragEvent is null after each
    // release.
    double deltaX = 0.0, deltaY = 0.0;

    // Get the shift of position
    if (lastDragEvent != null) {
      deltaX = currentX - view.toWorldCoordX(lastDragEvent.getX());
      deltaY = currentY - view.toWorldCoordY(lastDragEvent.getY());
    }

    // if we are not moving a node

    Node node = null;
    // Hotspot resizing takes precedence over moving and box selection.
    if (inHotspotMap.size() == 0) {

      // check if the press hit a node (we are not moving a node yet) bends can be inside nodes so
      // check the bends first (otherwise they cannot be selected)
      if (!isMoved && !isDragged) {
        // The node is looked up at the press point, but bends are tested at the current point; the
        // first bend hit wins.
        node = ViewModeUtils.checkForNodeOnCoords(view, startX, startY, false);
        BendCursor bc = view.getGraph2D().bends();
        while (bc.ok()) {
          if (bc.current().contains(currentX, currentY)) {
            tempBend = bc.current();
            isBendMoved = true;
            break;
          }
          bc.next();
        }
        // if node not null, we will be moving it.
        // if node null, we are dragging
        if (node != null) {
          moveOrDrag = false;
        } else {
          moveOrDrag = true;
        }
      }

      // draw a square if we are not moving a node nor a bend
      if (!isDragged && moveOrDrag && !isBendMoved) {
        // we are dragging
        view.setSelectionBoxMode(2);
        isDragged = true;
      }

      // select and move the node
      if (!isMoved && !moveOrDrag) {
        isMoved = true;
        // if the node is not selected it gets selected and unselects all
        // others
        if (!view.getGraph2D().isSelected(node)) {
          firePreEvent();
          try {
            view.getGraph2D().unselectAll();
            selectNode(node, false);
          } finally {
            firePostEvent();
          }

          // Replays the press at the original point so the base mode continues the drag with the
          // newly selected node.
          super.mouseReleasedLeft(startX, startY);
          super.mousePressedLeft(startX, startY);
        }
      }

      // we are dragging make new selection
      if (isDragged) {
        // Normalizes the box so width and height are never negative, e.g. start (10,20) and
        // current (4,30) give x=4, y=20, w=6, h=10.
        if (currentX > startX) {
          boxX = startX;
          boxWidth = currentX - startX;
        } else {
          boxX = currentX;
          boxWidth = startX - currentX;
        }
        if (currentY > startY) {
          boxY = startY;
          boxHeight = currentY - startY;
        } else {
          boxY = currentY;
          boxHeight = startY - currentY;
        }
        // The int casts truncate fractional coordinates.
        view.setSelectionBox(new Rectangle((int) boxX, (int) boxY, (int) boxWidth, (int) boxHeight));
        view.updateView();

      }

      // we have selected a node and/or edge and dragged
      if (isMoved && !moveOrDrag) {
        // moving the bends
        if (this.lastDragEvent != null) {
          EdgeCursor ece = view.getGraph2D().selectedEdges();
          while (ece.ok()) {
            // Bends of selected edges follow the raw screen delta divided by view.getZoom(), independent
            // of the node move below.
            BendCursor bc = view.getGraph2D().getRealizer((Edge) ece.current()).bends();
            view.getGraph2D().moveBends(bc,
                (e.getX() - this.lastDragEvent.getX()) / view.getZoom(),
                (e.getY() - this.lastDragEvent.getY()) / view.getZoom());
            ece.next();
          }
          // moving the node
          if (!e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
            super.mouseDragged(e);
          }
        }

        window.updateParallelDrawer(view.getGraph2D().selectedNodes());
      }

      // we are moving a bend
      if (isBendMoved && !isMoved) {
        tempBend.moveBy(deltaX, deltaY);
        view.getGraph2D().updateViews();
      }
    } else {
      // we moved a hotspot

      for (Node it : inHotspotMap.keySet()) {
        window.updateParallelDrawer(it);
        // The node grows by the delta and its centre shifts by half of it, so the opposite side
        // stays fixed. For the east hotspot with deltaX=10, the width grows by 10 and the centre
        // moves 5 right.
        switch (inHotspotMap.get(it)) {
        case 0:
          resizeNodeWidth(it, -deltaX);
          resizeNodeHeight(it, -deltaY);
          moveNode(it, deltaX / 2, deltaY / 2);
          break;
        case 1:
          resizeNodeHeight(it, -deltaY);
          moveNode(it, 0, deltaY / 2);
          break;
        case 2:
          resizeNodeWidth(it, deltaX);
          resizeNodeHeight(it, -deltaY);
          moveNode(it, deltaX / 2, deltaY / 2);
          break;
        case 3:
          resizeNodeWidth(it, -deltaX);
          resizeNodeHeight(it, deltaY);
          moveNode(it, deltaX / 2, deltaY / 2);
          break;
        case 4:
          resizeNodeHeight(it, deltaY);
          moveNode(it, 0, deltaY / 2);
          break;
        case 5:
          resizeNodeWidth(it, deltaX);
          resizeNodeHeight(it, deltaY);
          moveNode(it, deltaX / 2, deltaY / 2);
          break;
        case 6:
          resizeNodeWidth(it, -deltaX);
          moveNode(it, deltaX / 2, 0);
          break;
        case 7:
          resizeNodeWidth(it, deltaX);
          moveNode(it, deltaX / 2, 0);
          break;
        }
      }
    }
    // Stored so the next drag event can compute its delta.
    lastDragEvent = e;
    view.getGraph2D().updateViews();
  }


  /**
   * Handle mousePressedLeft events
   */
  public void mousePressedLeft(double x, double y) {
    leftPressed = true;

    // Store initial position
    startX = x;
    startY = y;

    super.mousePressedLeft(x, y);
  }


  /**
   * Returns true both for a popup trigger and when the press already opened a popup, so the
   * release is swallowed as well.
   */
  private boolean handlePopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      double x = view.toWorldCoordX(e.getX());
      double y = view.toWorldCoordY(e.getY());

      ViewModeUtils.showPopupMenu(view, x, y, new CaldeniaPopupMode(window));
      return true;
    }
    if (popupOnMousePressed) {
      return true;
    }
    return false;
  }


  /**
   * Handle mousePressed events
   */
  public void mousePressed(MouseEvent e) {
    if (handlePopup(e)) {
      popupOnMousePressed = true;
      return;
    }
    super.mousePressed(e);
  }


  /**
   * Handles selection in mode AnalysisMode. Handle mouseReleased events
   */
  public void mouseReleased(MouseEvent e) {

    // Non-left releases and releases after a popup press only handle the popup; the gesture flags
    // are not reset here.
    if (e.getButton() != MouseEvent.BUTTON1 || popupOnMousePressed) {
      handlePopup(e);
      popupOnMousePressed = false;
      return;
    }

    super.mouseReleased(e);
    leftPressed = false;

    view.setSelectionBoxMode(0);

    boolean dirty = false;

    // Box modifiers: no modifier clears the selection and then selects; Ctrl adds without
    // clearing; Alt or AltGr inverts; Shift removes. Other combinations leave the selection
    // unchanged.
    if (isDragged) {
      // in drag mode

      if (!e.isShiftDown() && !e.isAltDown() && !e.isAltGraphDown() && !e.isControlDown()) {
        // not shiftDown no altDown --> unselect all
        firePreEvent();
        try {
          view.getGraph2D().unselectAll();
        } finally {
          firePostEvent();
        }
      }

      if (!e.isAltDown() && !e.isShiftDown() && !e.isAltGraphDown()) {
        // no shiftDown no altDown --> Select the node
        NodeCursor nc = view.getGraph2D().nodes();
        // for every node
        firePreEvent();
        try {
          while (nc.ok()) {
            // if node in dragged rectangle --> select node
            if (view.getGraph2D().getRealizer(nc.node()).intersects((int) boxX, (int) boxY, (int) boxWidth,
                (int) boxHeight)) {
              view.getGraph2D().setSelected(nc.node(), true);
            }
            nc.next();
          }
        } finally {
          firePostEvent();
        }
        // for every edge
        EdgeCursor ec = view.getGraph2D().edges();
        Rectangle r = new Rectangle((int) boxX, (int) boxY, (int) boxWidth, (int) boxHeight);
        // Edges are only tested against a non-empty box, while nodes are tested in any case.
        if (!r.isEmpty()) {
          firePreEvent();
          try {
            while (ec.ok()) {
              // if edge intersect dragged rectangle --> select edge
              if (Helper4Graphs.intersect(view.getGraph2D().getRealizer(ec.edge()), r)) {
                view.getGraph2D().setSelected(ec.edge(), true);
              }
              ec.next();
            }
          } finally {
            firePostEvent();
          }
        }
      }

      if ((e.isAltDown() || e.isAltGraphDown()) && !e.isShiftDown() && !e.isControlDown()) {
        NodeCursor nc = view.getGraph2D().nodes();

        firePreEvent();
        try {
          while (nc.ok()) {
            // if node in dragged rectangle --> invert node
            if (view.getGraph2D().getRealizer(nc.node()).intersects((int) boxX, (int) boxY, (int) boxWidth,
                (int) boxHeight)) {
              view.getGraph2D().setSelected(nc.node(), !view.getGraph2D().getRealizer(nc.node()).isSelected());
            }
            nc.next();
          }
        } finally {
          firePostEvent();
        }

        EdgeCursor ec = view.getGraph2D().edges();

        firePreEvent();
        try {
          while (ec.ok()) {
            // if edge intersect dragged rectangle --> invert edge
            if (Helper4Graphs.intersect(view.getGraph2D().getRealizer(ec.edge()), new Rectangle(
                (int) boxX, (int) boxY, (int) boxWidth, (int) boxHeight))) {
              view.getGraph2D().setSelected(ec.edge(), !view.getGraph2D().getRealizer(ec.edge()).isSelected());
            }
            ec.next();
          }
        } finally {
          firePostEvent();
        }
      }

      if (e.isShiftDown() && !e.isControlDown() && !e.isAltDown() && !e.isAltGraphDown()) {
        NodeCursor nc = view.getGraph2D().nodes();

        firePreEvent();
        try {
          while (nc.ok()) {
            // if node in dragged rectangle --> unselect node
            if (view.getGraph2D().getRealizer(nc.node()).intersects((int) boxX, (int) boxY, (int) boxWidth,
                (int) boxHeight)) {
              view.getGraph2D().setSelected(nc.node(), false);
            }
            nc.next();
          }
        } finally {
          firePostEvent();
        }

        EdgeCursor ec = view.getGraph2D().edges();

        firePreEvent();
        try {
          while (ec.ok()) {
            // if edge intersect dragged rectangle --> unselect edge
            if (Helper4Graphs.intersect(view.getGraph2D().getRealizer(ec.edge()), new Rectangle(
                (int) boxX, (int) boxY, (int) boxWidth, (int) boxHeight))) {
              view.getGraph2D().setSelected(ec.edge(), false);
            }
            ec.next();
          }
        } finally {
          firePostEvent();
        }
      }
    } else if (!isMoved && inHotspotMap.size() == 0) {
      // we have clicked
      Node node;
      Edge edge;
      double x = view.toWorldCoordX(e.getX());
      double y = view.toWorldCoordY(e.getY());

      node = null;
      edge = null;

      if (!handlePopup(e) && e.getButton() == MouseEvent.BUTTON1) {
        // Look if we have a node on the coordinates of the click
        node = ViewModeUtils.checkForNodeOnCoords(view, x, y, false);

        // Look if we have an edge on the coordinates of the click
        edge = ViewModeUtils.checkForEdgeOnCoords(view, x, y);

        if ((node == null) && (edge == null)) {
          // Unselect all selected objects if the place we clicked on is no
          // edge
          // and no node
          firePreEvent();
          try {
            view.getGraph2D().unselectAll();
          } finally {
            firePostEvent();
          }
        }

        if (node != null) {
          // If this keys are not pushed the clicked object gets selected
          // and all other objects deselected
          if (!e.isControlDown()) {
            boolean selected = view.getGraph2D().isSelected(node);
            firePreEvent();
            try {
              view.getGraph2D().unselectAll();
              selectNode(node, selected);
            } finally {
              firePostEvent();
            }
          } else {
            // If the ctrl key is pushed down we invert the selection
            // state of the clicked object
            if (view.getGraph2D().isSelected(node)) {
              view.getGraph2D().setSelected(node, false);

            } else {
              firePreEvent();
              try {
                selectNode(node, false);
              } finally {
                firePostEvent();

              }
            }
          }
        }

        // When the click hits both a node and an edge, the node wins.
        if ((edge != null) && (node == null)) {
          // If this keys are not pushed the clicked object gets selected
          // and all other objects deselected
          if (!e.isControlDown()) {
            firePreEvent();
            try {
              view.getGraph2D().unselectAll();
              view.getGraph2D().setSelected(edge, true);
            } finally {
              firePostEvent();
            }
          } else {
            // If the ctrl key is pushed down we invert the selection
            // state of the clicked object
            firePreEvent();
            try {
              view.getGraph2D().setSelected(edge, !view.getGraph2D().isSelected(edge));
            } finally {
              firePostEvent();
            }
          }
        }

      }
    } else {
      if (isMoved) {
        window.setStatus(Lang.getString("status.moveNode"));
        // A node move, a hotspot resize or a bend move marks the network as changed; other left
        // releases leave the changed flag as it is.
        dirty = true;
      } else if (lastDragEvent != null) {
        dirty = true;
      }
    }
    if (isBendMoved) {
      dirty = true;
    }


    // Per-gesture state is reset so the next press starts fresh.
    isMoved = false;
    isDragged = false;
    isBendMoved = false;
    tempBend = null;


    lastDragEvent = null;

    window.setNetworkChanged(dirty);
    view.getGraph2D().updateViews();
  }


  /**
   * Override this method if different selection should be performed when a node is clicked.
   * 
   */
  protected void selectNode(Node node, boolean selected) {
    // The default ignores the selected argument and always selects the node.
    view.getGraph2D().setSelected(node, true);
  }


  /**
   * Handle mouseClicked events
   */
  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);

    double x = view.toWorldCoordX(e.getX());
    double y = view.toWorldCoordY(e.getY());

    // double left click opens a folder or closes a group
    if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 2) {

      // Get hierarchy manager
      HierarchyNetwork network = (HierarchyNetwork) window.getMediator().getActiveNetwork();
      HierarchyManager hm = network.getGraph2D().getHierarchyManager();

      Node node = ViewModeUtils.checkForNodeOnCoords(view, x, y, false);

      if (node != null) {
        // When hm.isGroupNode holds, closeGroupNode runs and openFolder is skipped.
        if (hm.isGroupNode(node) || hm.isFolderNode(node)) {

          if (hm.isGroupNode(node)) {
            network.closeGroupNode(node);
          } else if (hm.isFolderNode(node)) {
            network.openFolder(node);
          }
        }
      }
    }

  }


  /**
   * Handle mouseReleasedRight events
   */
  public void mouseReleasedRight(double x, double y) {
    // nothing happens
  }

  public void mouseDraggedRight(double x, double y) {
    // nothing happens
  }


  /**
   * Sets the cursor and remembers the hotspot of the node.
   */
  private void setCursorAndHotSpot(Node it, int cursor, int hotspot) {
    view.setCursor(Cursor.getPredefinedCursor(cursor));
    atHotspot = true;
    inHotspotMap.put(it, hotspot);
  }


  private void resizeNodeWidth(Node node, double delta) {
    double width = view.getGraph2D().getRealizer(node).getWidth() + delta;
    // Width is clamped to at least 1; the paired moveNode call still shifts the node by the full
    // half delta.
    if (width < 1) {
      width = 1;
    }
    view.getGraph2D().getRealizer(node).setWidth(width);

  }


  private void resizeNodeHeight(Node node, double delta) {
    double height = view.getGraph2D().getRealizer(node).getHeight() + delta;
    if (height < 1) {
      height = 1;
    }
    view.getGraph2D().getRealizer(node).setHeight(height);
  }


  private void moveNode(Node it, double dX, double dY) {
    view.getGraph2D().getRealizer(it).moveBy(dX, dY);
  }


  /**
   * The graph's pre-event fires first and its post-event fires last, so the selection manager's
   * events are nested inside the graph's.
   */
  protected void firePreEvent() {
    getGraph2D().firePreEvent();
    window.getMediator().getActiveNetwork().getSelectionManager().firePreEvent();

  }


  protected void firePostEvent() {
    window.getMediator().getActiveNetwork().getSelectionManager().firePostEvent();
    getGraph2D().firePostEvent();

  }
}
