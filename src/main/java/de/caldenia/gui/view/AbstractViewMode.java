/*
 * Base view mode that sends each mouse move's coordinates to the window's status bar before the
 * inherited mouse-move handling runs.
 */
package de.caldenia.gui.view;

import de.caldenia.gui.window.CaldeniaWindow;
import org.calderio.graphml.P.ViewMode;

public abstract class AbstractViewMode extends ViewMode {

  
  protected CaldeniaWindow window;
  
  
  protected AbstractViewMode(CaldeniaWindow caldeniaWindow) {
    this.window = caldeniaWindow;
  }
  
  @Override
  public void mouseMoved(double posx, double posy) {
    window.getStatusBar().setPosition(posx, posy);
    super.mouseMoved(posx, posy);
  }
}
