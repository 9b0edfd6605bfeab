/*
 * A button whose icon is a 14-pixel lamp painted from the current flag: green when true, red when
 * false. setValue stores the flag and repaints, and the icon reads the flag on each paint.
 */
package de.caldenia.gui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button showing a lamp: green while its value is true (e.g. connected), red otherwise.
 */
public class LedComponent extends JButton {

  private static final long serialVersionUID = 1L;

  private static final int SIZE = 14;

  private boolean value;

  public LedComponent() {
    setIcon(new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
        // The icon paints on a copy of the graphics, which is disposed at the end. This keeps the
        // antialiasing hint and the colours from reaching the button's own painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(value ? new Color(0, 190, 0) : new Color(210, 0, 0));
        // A diameter of SIZE - 1 (13) keeps the 1-pixel outline inside the 14-pixel icon box.
        g2.fillOval(x, y, SIZE - 1, SIZE - 1);
        g2.setColor(Color.darkGray);
        g2.drawOval(x, y, SIZE - 1, SIZE - 1);
        g2.dispose();
      }

      @Override
      public int getIconWidth() {
        return SIZE;
      }

      @Override
      public int getIconHeight() {
        return SIZE;
      }
    });
  }

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
    // Without repaint, the lamp keeps its old colour until something else repaints the button.
    repaint();
  }

}
