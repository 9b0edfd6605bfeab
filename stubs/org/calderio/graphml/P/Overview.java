// Stand-in for the missing graph library: overview of a graph view: shows the whole graph of the
// view, marks the view's visible area, and scrolls the view to where it is clicked or dragged,
// written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class Overview extends Graph2DView {
  private final Graph2DView mainView;

  public Overview(Graph2DView mainView) {
    super(mainView.getGraph2D());
    this.mainView = mainView;
    addDrawable(new Drawable() {
      public void paint(Graphics2D g) {
        Rectangle2D r = Overview.this.mainView.visibleWorldRect();
        Color old = g.getColor();
        g.setColor(new Color(0, 0, 255, 60));
        g.fill(r);
        g.setColor(Color.BLUE);
        g.draw(r);
        g.setColor(old);
      }

      public Rectangle getBounds() {
        return Overview.this.mainView.visibleWorldRect().getBounds();
      }
    });
    MouseAdapter scroll = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        center(e);
      }

      public void mouseDragged(MouseEvent e) {
        center(e);
      }
    };
    getCanvasComponent().addMouseListener(scroll);
    getCanvasComponent().addMouseMotionListener(scroll);
  }

  private void center(MouseEvent e) {
    mainView.setCenter(toWorldCoordX(e.getX()), toWorldCoordY(e.getY()));
    updateView();
  }

  /** The overview always shows the whole graph. */
  void paintView(Graphics2D g, int w, int h, boolean withSelectionBox) {
    Rectangle r = getGraph2D() == null ? new Rectangle(0, 0, -1, -1) : getGraph2D().getBoundingBox();
    if (r.width >= 0 && r.height >= 0) {
      fit(r.x, r.y, Math.max(r.width, 1), Math.max(r.height, 1));
    }
    super.paintView(g, w, h, withSelectionBox);
  }
}
