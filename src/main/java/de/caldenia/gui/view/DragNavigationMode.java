/*
 * Turns right-button drags into the base navigation mode's left-button panning, while left press,
 * drag and release, right press, mouse moves and clicks do nothing. The first right-drag step
 * replays a left press at its position, and the right release ends the pan as a left release.
 * Deactivating sets the view's scroll step size to 30 by 20.
 */
package de.caldenia.gui.view;

import de.caldenia.gui.window.CaldeniaWindow;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import org.calderio.graphml.P.ViewNavigationMode;

/**
 * Mode, where a click and drag on the right mouse move the view
 */
public class DragNavigationMode extends ViewNavigationMode {

  /**
   * the current window
   */
  protected final CaldeniaWindow window;

  /**
   * Counts right-drag steps since the last right release; zero means the next step starts a new
   * pan.
   */
  private int flag;


  /**
   * Creates a new instance of DragNavigationMode
   * 
   */
  public DragNavigationMode(CaldeniaWindow window) {
    this.window = window;
    this.setNavigationCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }


  public void activate(boolean active) {
    super.activate(active);
    if (!active) {
      view.setScrollStepSize(30, 20);
    }
  }


  public void mouseMoved(double x, double y) {

  }


  public void mousePressedLeft(double x, double y) {

  }


  public void mouseDraggedLeft(double x, double y) {

  }


  public void mouseReleasedLeft(double x, double y) {

  }


  public void mousePressedRight(double x, double y) {

  }


  public void mouseDraggedRight(double x, double y) {
    if (flag == 0) {
      super.mousePressedLeft(x, y);
    }
    super.mouseDraggedLeft(x, y);
    flag++;

  }


  public void mouseReleasedRight(double x, double y) {
    super.mouseReleasedLeft(x, y);
    // Resetting here lets the next right drag replay its own press instead of continuing from the
    // old start point.
    flag = 0;

  }


  public void mouseClicked(MouseEvent e) {

  }


  public void mouseDragged(MouseEvent e) {
    super.mouseDragged(e);
  }


  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);

  }

}
