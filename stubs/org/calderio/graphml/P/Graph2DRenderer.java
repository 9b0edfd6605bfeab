// Stand-in for the missing graph library: renderer that paints a Graph2D into a view, written
// from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;

public interface Graph2DRenderer {
  void paint(Graphics2D g, Graph2D graph);

  void paintSloppy(Graphics2D g, Graph2D graph);
}
