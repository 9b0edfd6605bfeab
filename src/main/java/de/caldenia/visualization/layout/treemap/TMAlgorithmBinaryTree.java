/*
 * Divides a treemap rectangle into one rectangle per share by recursive halving. split finds the
 * cut index that brings the first run of shares closest to half of their total, divides the
 * rectangle in that proportion across its longer side, and recurses into both runs. The rectangles
 * are appended in share order, so the result list lines up with the shares.
 */
package de.caldenia.visualization.layout.treemap;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Binary-tree treemap: the items, in their order, are split into two runs of about equal size,
 * the rectangle is cut in the same proportion across its longer side, and both halves are
 * divided in the same way.
 */
public class TMAlgorithmBinaryTree extends AbstractTreemapVisualization {

  @Override
  public String getName() {
    return "Treemap Binary Tree";
  }

  @Override
  protected List<Rectangle2D.Double> partition(double[] shares, Rectangle2D.Double rect, int depth) {
    List<Rectangle2D.Double> result = new ArrayList<>();
    split(shares, 0, shares.length, rect, result);
    return result;
  }

  private static void split(double[] shares, int from, int to, Rectangle2D.Double rect, List<Rectangle2D.Double> result) {
    // A single item takes the whole rectangle. layout never calls partition with an empty list, so
    // the recursion always reaches this case.
    if (to - from == 1) {
      result.add(rect);
      return;
    }
    double total = 0;
    for (int k = from; k < to; k++) {
      total += shares[k];
    }
    // the cut lies where the first run reaches half of the total, at least one item on each side
    int cut = from + 1;
    double first = shares[from];
    // The first run grows while adding the next share brings it closer to half. For shares 0.5,
    // 0.2 and 0.3 the first run stops at 0.5, since adding 0.2 moves it from exactly half to 0.2
    // off. The bound cut < to-1 keeps at least one item in the second run.
    while (cut < to - 1 && Math.abs(2 * (first + shares[cut]) - total) < Math.abs(2 * first - total)) {
      first += shares[cut];
      cut++;
    }
    // When all shares are 0, the item counts decide the proportion instead.
    double part = total > 0 ? first / total : (cut - from) / (double) (to - from);
    Rectangle2D.Double a, b;
    if (rect.width >= rect.height) {
      a = new Rectangle2D.Double(rect.x, rect.y, rect.width * part, rect.height);
      // b takes whatever a leaves, so the two widths add up exactly to the rectangle's width.
      b = new Rectangle2D.Double(rect.x + a.width, rect.y, rect.width - a.width, rect.height);
    } else {
      a = new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height * part);
      b = new Rectangle2D.Double(rect.x, rect.y + a.height, rect.width, rect.height - a.height);
    }
    split(shares, from, cut, a, result);
    split(shares, cut, to, b, result);
  }
}
