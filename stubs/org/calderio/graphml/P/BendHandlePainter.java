// Stand-in for the missing graph library: painter of the bend handles of a selected configurable
// edge (style 0 squares, otherwise circles), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class BendHandlePainter implements GenericEdgeRealizer.HandlePainter {
  private final byte style;

  public BendHandlePainter(byte style) {
    this.style = style;
  }

  public void paintHandles(EdgeRealizer er, Graphics2D g) {
    Color oc = g.getColor();
    g.setColor(Color.BLACK);
    for (BendCursor c = er.bends(); c.ok(); c.next()) {
      Bend b = c.current();
      if (style == 0) {
        g.fill(new Rectangle2D.Double(b.getX() - 2, b.getY() - 2, 4, 4));
      } else {
        g.fill(new Ellipse2D.Double(b.getX() - 2, b.getY() - 2, 4, 4));
      }
    }
    g.setColor(oc);
  }
}
