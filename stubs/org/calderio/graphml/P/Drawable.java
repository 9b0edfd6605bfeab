// Stand-in for the missing graph library: something a graph view paints besides the graph
// (drawables, background objects), written from its callers.
package org.calderio.graphml.P;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface Drawable {
  void paint(Graphics2D g);

  Rectangle getBounds();
}
