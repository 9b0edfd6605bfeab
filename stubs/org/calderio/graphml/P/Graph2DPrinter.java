// Stand-in for the missing graph library: printable of a graph view for a printer job: prints the
// view's graph (fitted to the page, at most at the given scale) below an optional title, written
// from its callers.
package org.calderio.graphml.P;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class Graph2DPrinter implements Printable {

  /** Title printed above the graph. */
  public static class Title {
    private String text = "";
    private Font font = new Font("Dialog", Font.PLAIN, 12);

    public void setText(String t) {
      text = t == null ? "" : t;
    }

    public void setFont(Font f) {
      font = f;
    }

    public String getText() {
      return text;
    }

    public Font getFont() {
      return font;
    }
  }

  private final Graph2DView view;
  private Title header;
  private double scale = 1;

  public Graph2DPrinter(Graph2DView view) {
    this.view = view;
  }

  public void setTitle(Title h) {
    header = h;
  }

  /** Largest scale used for the graph. */
  public void setMaxScale(double s) {
    scale = s;
  }

  public int print(Graphics graphics, PageFormat pf, int page) {
    if (page > 0) {
      return NO_SUCH_PAGE;
    }
    Graphics2D g = (Graphics2D) graphics.create();
    try {
      g.translate(pf.getImageableX(), pf.getImageableY());
      double w = pf.getImageableWidth();
      double h = pf.getImageableHeight();
      if (header != null && !header.getText().isEmpty()) {
        g.setFont(header.getFont());
        int fh = g.getFontMetrics().getHeight();
        g.drawString(header.getText(), 0, g.getFontMetrics().getAscent());
        g.translate(0, fh + 4);
        h -= fh + 4;
      }
      Rectangle r = view.getGraph2D().getBoundingBox();
      if (r.width >= 0 && r.height >= 0) {
        double s = Math.min(scale, Math.min(w / Math.max(r.width, 1), h / Math.max(r.height, 1)));
        g.scale(s, s);
        g.translate(-r.x, -r.y);
        view.paintWorld(g, false);
      }
    } finally {
      g.dispose();
    }
    return PAGE_EXISTS;
  }
}
