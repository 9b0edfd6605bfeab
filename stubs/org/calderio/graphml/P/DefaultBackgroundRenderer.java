// Stand-in for the missing graph library: background renderer of a graph view (fills the view
// with a colour), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DefaultBackgroundRenderer {
  private Color color = Color.WHITE;

  /** Sets the background colour. */
  public void setColor(Color c) {
    color = c;
  }

  public Color getColor() {
    return color;
  }

  public void paint(Graphics2D g, Rectangle viewArea) {
    if (color != null) {
      Color old = g.getColor();
      g.setColor(color);
      g.fill(viewArea);
      g.setColor(old);
    }
  }
}
