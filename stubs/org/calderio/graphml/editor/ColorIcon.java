// Stand-in for the missing graph library: color swatch icon of the color editors, written from its callers.
package org.calderio.graphml.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small rectangle filled with a color (a crossed box for no color).
 */
class ColorIcon implements Icon {

  private static final int WIDTH = 16;
  private static final int HEIGHT = 12;

  private Color color;
  private final boolean showAlpha;

  ColorIcon(Color color, boolean showAlpha) {
    this.color = color;
    this.showAlpha = showAlpha;
  }

  void setColor(Color color) {
    this.color = color;
  }

  /** The color as text: "#RRGGBB", with alpha "#RRGGBBAA"; "none" for no color. */
  static String toText(Color c, boolean showAlpha) {
    if (c == null) {
      return "none";
    }
    String text = String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    return showAlpha ? text + String.format("%02X", c.getAlpha()) : text;
  }

  public String toString() {
    return toText(color, showAlpha);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (color != null) {
      g.setColor(showAlpha ? color : new Color(color.getRGB() | 0xFF000000));
      g.fillRect(x, y, WIDTH, HEIGHT);
    } else {
      g.setColor(Color.GRAY);
      g.drawLine(x, y, x + WIDTH - 1, y + HEIGHT - 1);
      g.drawLine(x, y + HEIGHT - 1, x + WIDTH - 1, y);
    }
    g.setColor(Color.BLACK);
    g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
  }

  public int getIconWidth() {
    return WIDTH;
  }

  public int getIconHeight() {
    return HEIGHT;
  }
}
