/*
 * Divides a treemap rectangle by the squarified method. The shares are visited in descending
 * order; each row grows greedily while worst reports no worse aspect ratio, then takes its part of
 * the free rectangle across the longer side and is cut into cells by strips. freeShare and free
 * track the part not yet used. Cells are stored at each share's original index, so the result
 * lines up with the shares.
 */
package de.caldenia.visualization.layout.treemap;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Squarified treemap: the items, largest first, are laid out in rows along the shorter side of
 * the free rectangle; an item joins the current row as long as that makes the worst aspect ratio
 * of the row no worse.
 */
public class TMAlgorithmSquarified extends AbstractTreemapVisualization {

  @Override
  public String getName() {
    return "Treemap Squarified";
  }

  @Override
  protected List<Rectangle2D.Double> partition(double[] shares, Rectangle2D.Double rect, int depth) {
    Integer[] byShare = new Integer[shares.length];
    for (int k = 0; k < byShare.length; k++) {
      byShare[k] = k;
    }
    // Only the indices are sorted; shares stays in caller order, which later lets
    // result[byShare[k]] put each cell back in place.
    Arrays.sort(byShare, Comparator.comparingDouble((Integer k) -> shares[k]).reversed());

    Rectangle2D.Double[] result = new Rectangle2D.Double[shares.length];
    Rectangle2D.Double free = new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height);
    double area = rect.width * rect.height;
    // The part of the total area still free, measured in shares; it starts at 1 and each row
    // subtracts its share.
    double freeShare = 1d;
    int start = 0;
    while (start < byShare.length) {
      double side = Math.min(free.width, free.height);
      int end = start + 1;
      double rowShare = shares[byShare[start]];
      // The next item joins the row when the row's worst aspect ratio with it is no larger than
      // without it.
      while (end < byShare.length
          && worst(byShare, shares, start, end + 1, rowShare + shares[byShare[end]], area, side) <= worst(byShare,
              shares, start, end, rowShare, area, side)) {
        rowShare += shares[byShare[end]];
        end++;
      }
      // the row takes its share of the free rectangle, across its shorter side
      double part = freeShare > 0 ? Math.min(1d, rowShare / freeShare) : 1d;
      boolean alongWidth = free.width >= free.height;
      Rectangle2D.Double row = alongWidth
          ? new Rectangle2D.Double(free.x, free.y, free.width * part, free.height)
          : new Rectangle2D.Double(free.x, free.y, free.width, free.height * part);
      double[] rowShares = new double[end - start];
      for (int k = start; k < end; k++) {
        rowShares[k - start] = shares[byShare[k]];
      }
      // Cutting along the width gives a full-height row, so its cells are stacked by horizontal
      // cuts, and the reverse when cutting along the height.
      List<Rectangle2D.Double> cells = strips(rowShares, 0, rowShares.length, row, !alongWidth);
      for (int k = start; k < end; k++) {
        result[byShare[k]] = cells.get(k - start);
      }
      if (alongWidth) {
        free = new Rectangle2D.Double(free.x + row.width, free.y, free.width - row.width, free.height);
      } else {
        free = new Rectangle2D.Double(free.x, free.y + row.height, free.width, free.height - row.height);
      }
      freeShare -= rowShare;
      start = end;
    }
    return new ArrayList<>(Arrays.asList(result));
  }

  /**
   * The worst aspect ratio of the items start..end-1 in a row along a side of the given length.
   */
  private static double worst(Integer[] byShare, double[] shares, int start, int end, double rowShare, double area,
      double side) {
    // The row is laid along side, so its thickness is rowArea / side. With rowArea 200 and side
    // 10, the thickness is 20, and an item of area 50 gets length 2.5 and ratio 8. Zero area
    // returns Double.MAX_VALUE, so items of share 0, sorted to the end, gather in one last row.
    double rowArea = rowShare * area;
    if (rowArea <= 0 || side <= 0) {
      return Double.MAX_VALUE;
    }
    double thickness = rowArea / side;
    double worst = 0;
    for (int k = start; k < end; k++) {
      double length = shares[byShare[k]] * area / thickness;
      if (length <= 0) {
        return Double.MAX_VALUE;
      }
      worst = Math.max(worst, Math.max(length / thickness, thickness / length));
    }
    return worst;
  }
}
