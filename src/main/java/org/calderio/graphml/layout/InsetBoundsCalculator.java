package org.calderio.graphml.layout;

import java.awt.geom.Rectangle2D;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.label.LayoutBounds;

/**
 * Calculates a graph element's bounding rectangle considering insets.
 */
public class InsetBoundsCalculator implements BoundsCalculator {
  private Object insetsKey;

  private int top;
  private int bottom;
  private int left;
  private int right;

  private boolean includeEdges;

  /**
   * Creates a new instance.
   */
  public InsetBoundsCalculator() {
    this(LayoutKeys.INSETS_KEY);
  }

  /**
   * Creates instance that queries a particular data provider to retrieve
   * actual insets.
   * @param insetsKey key unique to the data provider that holds the
   *                  insets to consider when calculating a node's bounds
   */
  public InsetBoundsCalculator(Object insetsKey) {
    this.insetsKey = insetsKey;
    // Each inset defaults to 15 and is kept whenever no insets are found for the node.
    this.right = 15;
    this.left = 15;
    this.bottom = 15;
    this.top = 15;
  }

  /**
   * @return whether to include edge bends when edges are used to determine
   *         the bounds
   */
  public boolean isIncludeEdges() {
    return includeEdges;
  }

  /**
   * Calculates the bounds of all nodes and edges of the graph and applies
   * the insets.
   */
  public Rectangle2D calculateBounds(LayoutGraph graph, Node node, NodeLayout nodeLayout) {
    // The box covers every node and edge of the graph, not only the given node; the node is used
    // only to look up its insets.
    Rectangle2D bounds = LayoutBounds.getBoundingBox(graph, graph.nodes(), graph.edges(), isIncludeEdges());
    return applyInsets(graph, node, nodeLayout, bounds);
  }

  /**
   * Applies insets to the specified bounds.
   */
  protected Rectangle2D applyInsets(LayoutGraph graph, Node node,
                                    NodeLayout nodeLayout, Rectangle2D bounds) {
    double top = this.top;
    double bottom = this.bottom;
    double right = this.right;
    double left = this.left;

    // A null key, a missing provider or a null value for the node all keep the defaults; a found
    // value replaces all four sides together.
    if (insetsKey != null) {
      DataProvider accessor =
          graph.getDataProvider(insetsKey);

      if (accessor != null) {
        Insets insets =
            Insets.from(accessor.get(node));

        if (insets != null) {
          top = insets.top;
          bottom = insets.bottom;
          left = insets.left;
          right = insets.right;
        }
      }
    }

    Rectangle2D.Double box = new Rectangle2D.Double();

    // Example: bounds (10, 20, 100, 50) with insets of 15 give (-5, 5, 130, 80).
    box.setFrame(
            bounds.getX() - left,
            bounds.getY() - top,
            bounds.getWidth() + left + right,
            bounds.getHeight() + top + bottom);

    return box;
  }
}
