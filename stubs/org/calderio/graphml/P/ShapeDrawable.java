// Stand-in for the missing graph library: a drawable filled shape (used as arrow head), written
// from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

public class ShapeDrawable implements Drawable {
  protected Shape shape;
  protected Color fillColor;

  public ShapeDrawable(Shape shape, Color fillColor) {
    this.shape = shape;
    this.fillColor = fillColor;
  }

  public void paint(Graphics2D g) {
    Color old = g.getColor();
    if (fillColor != null) {
      g.setColor(fillColor);
    }
    g.fill(shape);
    g.setColor(old);
  }

  public Rectangle getBounds() {
    return shape.getBounds();
  }
}
