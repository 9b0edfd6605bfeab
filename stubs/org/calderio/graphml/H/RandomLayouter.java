// Stand-in for the library's random layouter (outside code not in this tree), written from its callers:
// puts every node centre at a random point of the layout rectangle.
package org.calderio.graphml.H;

import java.awt.Rectangle;
import java.util.Random;

import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.MultiStageLayouter;

public class RandomLayouter extends MultiStageLayouter {

  private Rectangle bounds = new Rectangle(0, 0, 500, 500);
  private long seed = 0;

  /** Sets the rectangle the node centres are put in. */
  public void setLayoutBounds(Rectangle bounds) {
    this.bounds = new Rectangle(bounds);
  }

  /** Sets the seed of the random numbers. */
  public void setSeed(long seed) {
    this.seed = seed;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    Random random = new Random(seed);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.setCenter(nc.node(), bounds.getX() + random.nextDouble() * bounds.getWidth(),
          bounds.getY() + random.nextDouble() * bounds.getHeight());
    }
  }
}
