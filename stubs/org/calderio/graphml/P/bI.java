// Stand-in for the missing graph library: navigation mode of a graph view: dragging with the left
// button scrolls the view, written from its callers.
package org.calderio.graphml.P;

import java.awt.Cursor;

public class bI extends cU {
  /** View coordinates of the last press. */
  protected int originalX;
  protected int originalY;
  private double pressX;
  private double pressY;
  private boolean pressed;
  private Cursor cursorBeforePress;
  private Cursor navigationCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

  public bI() {
  }

  public void setNavigationCursor(Cursor c) {
    navigationCursor = c;
  }

  public void mousePressedLeft(double x, double y) {
    if (view == null) {
      return;
    }
    pressed = true;
    pressX = x;
    pressY = y;
    originalX = view.c(x);
    originalY = view.d(y);
    cursorBeforePress = view.getViewCursor();
    view.a(navigationCursor);
  }

  public void mouseDraggedLeft(double x, double y) {
    if (!pressed || view == null) {
      return;
    }
    // keep the world point under the pointer where it was pressed
    java.awt.geom.Point2D vp = view.F();
    view.b(vp.getX() - (x - pressX), vp.getY() - (y - pressY));
  }

  public void mouseReleasedLeft(double x, double y) {
    if (pressed && view != null) {
      view.a(cursorBeforePress != null ? cursorBeforePress : Cursor.getDefaultCursor());
    }
    pressed = false;
  }

  public void mousePressedRight(double x, double y) {
    if (view != null) {
      originalX = view.c(x);
      originalY = view.d(y);
    }
  }
}
