/*
 * Divides every treemap rectangle into parallel strips in share order, with the cut direction
 * chosen per rectangle.
 */
package de.caldenia.visualization.layout.treemap;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Slice-and-dice treemap: every rectangle is cut into strips, along its longer side or, with the
 * alternate orientation, horizontally and vertically by turns from level to level.
 */
public class TMAlgorithmSliceAndDice extends AbstractTreemapVisualization {

  @Override
  public String getName() {
    return "Treemap Slice and Dice";
  }

  @Override
  protected List<Rectangle2D.Double> partition(double[] shares, Rectangle2D.Double rect, int depth) {
    // With ORIENTATION_ALTERNATE, even depths (the top level is 0) cut vertically and odd depths
    // cut horizontally; any other orientation cuts vertically when the width is at least the
    // height.
    boolean vertical = orientation == ORIENTATION_ALTERNATE ? depth % 2 == 0 : rect.width >= rect.height;
    return strips(shares, 0, shares.length, rect, vertical);
  }
}
