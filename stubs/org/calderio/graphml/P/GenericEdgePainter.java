// Stand-in for the missing graph library: default painter of configurable edge realizers (line in
// the edge's colour and line type, then the arrows), written from its callers.
package org.calderio.graphml.P;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class GenericEdgePainter implements GenericEdgeRealizer.Painter {
  public void paint(EdgeRealizer er, Graphics2D g) {
    GeneralPath p = er.getPath();
    Color oc = g.getColor();
    Stroke os = g.getStroke();
    g.setColor(er.getLineColor() == null ? Color.BLACK : er.getLineColor());
    if (er.getLineType() != null) {
      g.setStroke(er.getLineType());
    }
    renderPath(er, g, p, er.isSelected());
    g.setStroke(new java.awt.BasicStroke(1));
    er.paintArrows(g);
    g.setStroke(os);
    g.setColor(oc);
  }

  public void paintSloppy(EdgeRealizer er, Graphics2D g) {
    Color oc = g.getColor();
    g.setColor(er.getLineColor() == null ? Color.BLACK : er.getLineColor());
    g.draw(er.getPath());
    g.setColor(oc);
  }

  /** Draws the path with the current colour and stroke. */
  protected void renderPath(EdgeRealizer er, Graphics2D g, GeneralPath path, boolean selected) {
    g.draw(path);
  }
}
