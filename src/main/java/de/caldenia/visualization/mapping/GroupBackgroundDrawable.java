/*
 * Draws two concentric dashed circles around one center: the outer one always, and the inner one
 * only when its radius is positive. The constructor passes the superclass the square that encloses
 * the outer circle as its bounds, then runs the superclass set-up calls. paint later reads the
 * line color and the dashed stroke, both fields inherited from BackgroundDrawable.
 */
package de.caldenia.visualization.mapping;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

/**
 * Background of the group visualization: the outer circle on which the other nodes lie and the
 * inner circle holding the group, both around the same center.
 */
public class GroupBackgroundDrawable extends BackgroundDrawable {

  private final Point2D center;
  private final int outerRadius;
  private final int innerRadius;

  public GroupBackgroundDrawable(String name, Point2D center, int outerRadius, int innerRadius) {
    // The bounds are the outer circle's bounding square, with the center rounded to whole pixels:
    // center (100.4, 50) and outer radius 40 give x 60, y 10, width 80 and height 80.
    super(name, new Rectangle((int) Math.round(center.getX()) - outerRadius,
        (int) Math.round(center.getY()) - outerRadius, 2 * outerRadius, 2 * outerRadius));
    this.center = center;
    this.outerRadius = outerRadius;
    this.innerRadius = innerRadius;
    setLayoutSpecific(true);
    initStrokes();
    initColors();
    initDrawingArea(0, 0, 0, 0);
  }

  @Override
  public void paint(Graphics2D g) {
    g.setColor(lineColor);
    g.setStroke(dashed);
    g.draw(circle(outerRadius));
    // without an inner group the radius is 0 and nothing is drawn
    if (innerRadius > 0) {
      g.draw(circle(innerRadius));
    }
  }

  private Ellipse2D circle(int radius) {
    // Unlike the bounds, the circle uses the exact center, so the outline can sit up to half a
    // pixel off the bounding square.
    return new Ellipse2D.Double(center.getX() - radius, center.getY() - radius, 2d * radius, 2d * radius);
  }
}
