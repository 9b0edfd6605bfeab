package org.calderio.graphml.layout;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;

/**
 * Calculates an element's bounding box considering a supplied minimum size.
 */
public class MinimumSizeBoundsCalculator
        extends InsetBoundsCalculator {
  private Object minimumSizeKey;
  private double minWidth;
  private double minHeight;
  /**
   * Share of the missing size added on the left or top side; 0.5 splits it evenly between both
   * sides.
   */
  private double horizontalAlignment = 0.5d;
  private double verticalAlignment = 0.5d;

  /**
   * Creates a new instance that uses the
   * {@link LayoutKeys#MINIMUM_SIZE_KEY a minimum bounds provider}
   * to query for a minimum size for each node.
   */
  public MinimumSizeBoundsCalculator() {
    this(LayoutKeys.MINIMUM_SIZE_KEY);
  }

  /**
   * Creates a new instance that uses the specified minimum bounds provider to
   * query for a minimum size for each node.
   * @param key the unique key for a minimum bounds provider
   */
  public MinimumSizeBoundsCalculator(Object key) {
    this.minimumSizeKey = key;
  }

  /**
   * Calculates the bounding box for the specified node.
   */
  public Rectangle2D calculateBounds(LayoutGraph graph, Node node, NodeLayout nodeLayout) {
    // These fields start at 0 and a minimum of 0 never enlarges the box; a minimum size found for
    // the node replaces both values.
    double minWidth = this.minWidth;
    double minHeight = this.minHeight;

    if (minimumSizeKey != null) {
      DataProvider accessor =
        graph.getDataProvider(minimumSizeKey);

      if (accessor != null) {
        Size minSize =
          (Size) accessor.get(node);
        if (minSize != null) {
          minWidth = minSize.width;
          minHeight = minSize.height;
        }
      }
    }
    // The minimum is checked against the box with insets already applied, so the insets count
    // toward it.
    Rectangle2D boundingBox = super.calculateBounds(graph, node, nodeLayout);
    double x = boundingBox.getX();
    double y = boundingBox.getY();
    double width = boundingBox.getWidth();
    double height = boundingBox.getHeight();

    if (width < minWidth) {
      // Example: width 80 and minWidth 100 with alignment 0.5 move x left by 10, so the box grows
      // by 10 on each side.
      x -= horizontalAlignment * (minWidth - width);
      width = minWidth;
    }


    if (height < minHeight) {
      y -= verticalAlignment * (minHeight - height);
      height = minHeight;
    }

    boundingBox.setFrame(x, y, width, height);
    return boundingBox;
  }
}
