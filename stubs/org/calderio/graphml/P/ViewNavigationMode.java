// Stand-in for the missing graph library: navigation mode of a graph view: dragging with the right
// button, or with the left one when no view mode added before it takes that button, scrolls the
// view, written from its callers.
package org.calderio.graphml.P;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

public class ViewNavigationMode extends ViewMode {
  /** View coordinates of the last press. */
  protected int originalX;
  protected int originalY;
  private double pressX;
  private double pressY;
  private boolean pressed;
  private Cursor cursorBeforePress;
  private Cursor navigationCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

  public ViewNavigationMode() {
  }

  public void setNavigationCursor(Cursor c) {
    navigationCursor = c;
  }

  public void mousePressed(MouseEvent e) {
    originalX = e.getX();
    originalY = e.getY();
    // a plain left press belongs to a view mode added before this one (editing, inserting)
    if (view != null && SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown()) {
      for (MouseListener l : view.getCanvasComponent().getMouseListeners()) {
        if (l == this) {
          break;
        }
        if (l instanceof ViewMode) {
          lastPressEvent = e;
          return;
        }
      }
    }
    super.mousePressed(e);
  }

  public void mousePressedLeft(double x, double y) {
    if (view == null) {
      return;
    }
    pressed = true;
    pressX = x;
    pressY = y;
    cursorBeforePress = view.getViewCursor();
    view.setViewCursor(navigationCursor);
  }

  public void mouseDraggedLeft(double x, double y) {
    if (!pressed || view == null) {
      return;
    }
    scroll(x, y);
  }

  /** Keeps the world point under the pointer where it was pressed. */
  private void scroll(double x, double y) {
    java.awt.geom.Point2D vp = view.getViewPoint2D();
    view.setViewPoint(vp.getX() - (x - pressX), vp.getY() - (y - pressY));
  }

  public void mouseReleasedLeft(double x, double y) {
    if (pressed && view != null) {
      view.setViewCursor(cursorBeforePress != null ? cursorBeforePress : Cursor.getDefaultCursor());
    }
    pressed = false;
  }

  public void mousePressedRight(double x, double y) {
    pressX = x;
    pressY = y;
  }

  public void mouseDraggedRight(double x, double y) {
    scroll(x, y);
  }
}
