package de.caldenia.gui.view;

import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import org.calderio.graphml.P.ViewNavigationMode;

/**
 * Implements a mouse mode for navigating the network by a combination of mouse
 * zoom and standard navigation.
 * <p>
 * 
 * The following mouse shortcuts are supported:
 * <ul>
 * <li>left and right mouse button: dragging the mouse moves the viewport</li>
 * <li>shift + left/right mouse button: pressing a mouse button with shift held
 * down changes the mode to temporarily zoom in (left) or out (right) when the
 * mouse button is released without dragging</li>
 * </ul>
 * Additionally, the mouse cursor changes while the zoom mode is active.
 * <p>
 * 
 * The modifier key is the <i>shift</i> key.
 */
public class NavigationMode extends ViewNavigationMode {

  /**
   * Determines the modifier key, the <i>shift</i> key.
   */
  public static final int MODIFIER_KEY = KeyEvent.VK_SHIFT;
  /**
   * The number of pixels that the cursor needs to be moved before navigation is
   * assumed.
   */
  public static final int DRAG_THRESHOLD = 3;

  private boolean mouseDragged;
  private boolean modifierPressed;
  private boolean inZoomMode;
  private final CaldeniaWindow window;
  private final Cursor zoomCursor;

  /**
   * Creates a new zoom mode.
   * 
   * @param window the parent window
   */
  public NavigationMode(CaldeniaWindow window) {
    this.window = window;

    // initialize attributes
    mouseDragged = false;
    inZoomMode = false;
    // initialize zoom mode cursor
    zoomCursor = Toolkit.getDefaultToolkit().createCustomCursor(
        new ImageIcon(CaldeniaWindow.class
            .getResource("/de/caldenia/gui/window/resources/img/24x24/ZoomMode24.gif"))
            .getImage(), new Point(0, 0), "ZoomCursor");

  }

  /**
   * {@inheritDoc}
   * <p>
   * Overridden to update the view if the mode is deactivated.
   */
  @Override
  public void activate(boolean activate) {
    super.activate(activate);
    if (!activate) {
      view.setScrollStepSize(30, 20);
    }
  }

  /**
   * {@inheritDoc}
   * <p>
   * Overridden to show the current coordinates in the status bar.
   */
  @Override
  public void mouseMoved(double x, double y) {
    window.getStatusBar().setPosition(x, y);
    super.mouseMoved(x, y);
  }

  /**
   * Changes the mode to zoom mode.
   */
  @Override
  public void mouseShiftPressedLeft(double x, double y) {
    // Both buttons enter the same zoom mode; the zoom direction is chosen only at release, by
    // which button comes up.
    setStartCoordinates(x, y);
    switchToZoomMode();
  }

  /**
   * Changes the mode to zoom mode.
   */
  @Override
  public void mouseShiftPressedRight(double x, double y) {
    setStartCoordinates(x, y);
    switchToZoomMode();
  }

  /**
   * Behaves the same as a regular release of the left mouse button.
   */
  @Override
  public void mouseShiftReleasedLeft(double x, double y) {
    // Delegates to the plain release, so zoom mode ends the same way whether or not shift is still
    // held at release.
    mouseReleasedLeft(x, y);
  }

  /**
   * Behaves the same as a regular release of the right mouse button.
   */
  @Override
  public void mouseShiftReleasedRight(double x, double y) {
    mouseReleasedRight(x, y);
  }

  /**
   * Zooms in if the mode is in zoom mode and the mouse was not dragged, otherwise
   * applies the default behavior.
   */
  @Override
  public void mouseReleasedLeft(double x, double y) {
    // Zooms only on a click without a drag. Either way zoom mode ends here, so one shift press
    // gives at most one zoom step, centred on originalX/originalY rather than on the release
    // point.
    if (inZoomMode) {
      if (!mouseDragged) {
        window.getZoomer().doMouseZoom(1, originalX, originalY);
      }
      switchToNavigationMode();
    } else {
      super.mouseReleasedLeft(x, y);
    }
    // Cleared after every release, so the next press starts with no drag recorded.
    mouseDragged = false;
  }

  /**
   * Zooms out if the mode is in zoom mode and the mouse was not dragged, otherwise
   * applies the default behavior.
   */
  @Override
  public void mouseReleasedRight(double x, double y) {
    // Mirrors the left release, with step -1 instead of 1.
    if (inZoomMode) {
      if (!mouseDragged) {
        window.getZoomer().doMouseZoom(-1, originalX, originalY);
      }
      switchToNavigationMode();
    } else {
      super.mouseReleasedRight(x, y);
    }
    mouseDragged = false;
  }

  /**
   * Changes the view location if the mode is in navigation mode, otherwise nothing
   * happens.
   */
  @Override
  public void mouseDraggedLeft(double x, double y) {
    // Set even in zoom mode, so any drag cancels the pending zoom step at release.
    mouseDragged = true;
    if (!inZoomMode)
      super.mouseDraggedLeft(x, y);
  }

  /**
   * Changes the view location if the mode is in navigation mode, otherwise nothing
   * happens.
   */
  @Override
  public void mouseDraggedRight(double x, double y) {
    // On the first right drag event outside zoom mode, the base right-press handling runs once
    // before any base drag handling. Left drags have no such step.
    if (!mouseDragged && !inZoomMode) {
      super.mousePressedRight(x, y);
    }
    mouseDragged = true;
    if (!inZoomMode)
      super.mouseDraggedRight(x, y);
  }

  /**
   * Switches the mode to zoom mode.
   */
  private void switchToZoomMode() {
    // While this is set, drags do not move the viewport.
    inZoomMode = true;
    view.setViewCursor(zoomCursor);
  }

  /**
   * Switches the mode to navigation mode back.
   */
  private void switchToNavigationMode() {
    inZoomMode = false;
    view.setViewCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * A listener listening to key events and focus events and updating the mode
   * accordingly.
   */
  @SuppressWarnings("unused")
  private class ZoomKeyListener extends KeyAdapter implements FocusListener {

    public ZoomKeyListener() {
      modifierPressed = false;
    }

    @Override
    public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == MODIFIER_KEY) {
        modifierPressed = true;
        if (!mouseDragged) {
          switchToZoomMode();
        }
      }
    }

    @Override
    public void keyReleased(KeyEvent e) {
      if (e.getKeyCode() == MODIFIER_KEY) {
        modifierPressed = false;
        if (!mouseDragged) {
          switchToNavigationMode();
        }
      }
    }

    /**
     * Return if the modifier key is pressed.
     * 
     * @return true if the modifier key is pressed
     */
    public boolean isModifierPressed() {
      return modifierPressed;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
      modifierPressed = false;
      mouseDragged = false;
      switchToNavigationMode();
    }

  }

  /**
   * Stores nothing at present; kept as a hook for the start coordinates of a
   * mouse press.
   * 
   * @param x x-location of the mouse pointer in view coordinates
   * @param y y-location of the mouse pointer in view coordinates
   */
  private void setStartCoordinates(double x, double y) {

  }
}
