// Stand-in for the missing graph library: view mode, the base of all modes that handle the mouse
// events of a graph view; it converts the events to world coordinates and calls the press, drag,
// release, click and move methods that modes override, written from its callers.
package org.calderio.graphml.P;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

public abstract class ViewMode implements MouseListener, MouseMotionListener, MouseWheelListener {

  protected Graph2DView view;
  protected MouseEvent lastPressEvent;
  protected MouseEvent lastDragEvent;
  protected MouseEvent lastReleaseEvent;
  protected MouseEvent lastClickEvent;
  protected MouseEvent lastMoveEvent;
  private boolean active;
  private boolean editing;

  protected ViewMode() {
  }

  public void setActiveView(Graph2DView v) {
    view = v;
  }

  public Graph2D getGraph2D() {
    return view == null ? null : view.getGraph2D();
  }

  public void activate(boolean b) {
    active = b;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isEditing() {
    return editing;
  }

  public void setEditing(boolean b) {
    editing = b;
  }

  /** Stops an ongoing edit. */
  public void cancelEditing() {
    setEditing(false);
  }

  private double wx(MouseEvent e) {
    return view.toWorldCoordX(e.getX());
  }

  private double wy(MouseEvent e) {
    return view.toWorldCoordY(e.getY());
  }

  // ----- raw events

  public void mousePressed(MouseEvent e) {
    lastPressEvent = e;
    if (view == null) {
      return;
    }
    double x = wx(e);
    double y = wy(e);
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftPressedLeft(x, y);
      } else {
        mousePressedLeft(x, y);
      }
    } else if (SwingUtilities.isRightMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftPressedRight(x, y);
      } else {
        mousePressedRight(x, y);
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    lastReleaseEvent = e;
    if (view == null) {
      return;
    }
    double x = wx(e);
    double y = wy(e);
    if (SwingUtilities.isLeftMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftReleasedLeft(x, y);
      } else {
        mouseReleasedLeft(x, y);
      }
    } else if (SwingUtilities.isRightMouseButton(e)) {
      if (e.isShiftDown()) {
        mouseShiftReleasedRight(x, y);
      } else {
        mouseReleasedRight(x, y);
      }
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (view == null) {
      return;
    }
    double x = wx(e);
    double y = wy(e);
    if (SwingUtilities.isLeftMouseButton(e)) {
      mouseDraggedLeft(x, y);
    } else if (SwingUtilities.isRightMouseButton(e)) {
      mouseDraggedRight(x, y);
    }
  }

  public void mouseMoved(MouseEvent e) {
    lastMoveEvent = e;
    if (view != null) {
      mouseMoved(wx(e), wy(e));
    }
  }

  public void mouseClicked(MouseEvent e) {
    lastClickEvent = e;
    if (view != null) {
      mouseClicked(wx(e), wy(e));
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseWheelMoved(MouseWheelEvent e) {
  }

  /** Hit test at (x, y) in the view's graph. */
  protected HitInfo getHitInfo(double x, double y) {
    return new HitInfo(view.getGraph2D(), x, y, HitInfo.ALL, true);
  }

  // ----- world coordinate callbacks (overridden by the modes)

  public void mousePressedLeft(double x, double y) {
  }

  public void mousePressedRight(double x, double y) {
  }

  public void mouseShiftPressedLeft(double x, double y) {
    mousePressedLeft(x, y);
  }

  public void mouseShiftPressedRight(double x, double y) {
    mousePressedRight(x, y);
  }

  public void mouseReleasedLeft(double x, double y) {
  }

  public void mouseReleasedRight(double x, double y) {
  }

  public void mouseShiftReleasedLeft(double x, double y) {
    mouseReleasedLeft(x, y);
  }

  public void mouseShiftReleasedRight(double x, double y) {
    mouseReleasedRight(x, y);
  }

  public void mouseDraggedLeft(double x, double y) {
  }

  public void mouseDraggedRight(double x, double y) {
  }

  public void mouseMoved(double x, double y) {
  }

  public void mouseClicked(double x, double y) {
  }

}
