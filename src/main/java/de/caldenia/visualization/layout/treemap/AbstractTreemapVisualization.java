/*
 * Lays out a network's graph as a treemap inside a width by height rectangle at the origin.
 * doLayout collects the top-level nodes and the groups, computeSize fills sizes bottom-up, and
 * layout then recurses from the top level. At each level layout asks the subclass's partition for
 * one rectangle per item and centers each node in its rectangle; a group gets the full rectangle
 * and its children get the inset one. graph and hierarchy are set at the start of each doLayout
 * and sizes is emptied at its end, so the private helpers work only inside a doLayout. All graph
 * changes are bracketed by the graph's pre and post events.
 */
package de.caldenia.visualization.layout.treemap;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.Q.HierarchyManager;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * Rectangular treemap of the group hierarchy: the root rectangle is divided among the top-level
 * nodes, the rectangle of a group among its children (inside a border), each in proportion to
 * its size. A leaf's size is its weight, a group's size the sum of its children's. How a
 * rectangle is divided is up to the subclass.
 */
public abstract class AbstractTreemapVisualization implements NodeVisualization {

  /** Orientation: split along the longer side of each rectangle. */
  public static final int ORIENTATION_BEST = 2;
  /** Orientation: split horizontally and vertically by turns, level by level. */
  public static final int ORIENTATION_ALTERNATE = 3;

  protected Network network;
  private AttributeInterface<Node> weight;
  private AttributeInterface<Node> order;
  /**
   * When false, leaves keep their own size and are only moved to the center of their rectangle.
   */
  private boolean resizeLeafNodes = true;
  /**
   * When true, every group node is removed after the layout, so only the other nodes stay in the
   * graph.
   */
  private boolean removeGroupNodes;
  private double width = 1024;
  private double height = 768;
  /**
   * The default 0.01 leaves one percent of the shorter side free on every side of each rectangle.
   */
  private double border = 0.01;
  /**
   * Read by subclasses when they partition; TMAlgorithmSliceAndDice uses it to choose the cut
   * direction.
   */
  protected int orientation = ORIENTATION_BEST;

  private Graph2D graph;
  private HierarchyManager hierarchy;
  /**
   * Size of every node reachable from the top level; written by computeSize before layout reads
   * it.
   */
  private final Map<Node, Double> sizes = new HashMap<>();

  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(AttributeInterface<Node> weight) {
    this.weight = weight;
  }

  public void setAttributeOrder(AttributeInterface<Node> order) {
    this.order = order;
  }

  public void setResizeLeafNodes(boolean resizeLeafNodes) {
    this.resizeLeafNodes = resizeLeafNodes;
  }

  public void setRemoveGroupNodes(boolean removeGroupNodes) {
    this.removeGroupNodes = removeGroupNodes;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  /**
   * @param border share of the shorter side of a group's rectangle kept free on every side
   */
  public void setBorder(double border) {
    this.border = border;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  @Override
  public String getLevel() {
    return "Level.NodePosition";
  }

  @Override
  public String getProperty() {
    return "Property.Treemap";
  }

  @Override
  public void doLayout() {
    graph = network.getGraph2D();
    hierarchy = graph.getHierarchyManager();
    graph.firePreEvent();
    try {
      List<Node> top = new ArrayList<>();
      List<Node> groups = new ArrayList<>();
      for (Node node : graph.getNodeArray()) {
        // Without a hierarchy manager every node counts as top level and none as a group.
        if (hierarchy == null || hierarchy.getParentNode(node) == null) {
          top.add(node);
        }
        if (isGroup(node)) {
          groups.add(node);
        }
      }
      for (Node node : top) {
        computeSize(node);
      }
      // Top-level items start at depth 0; each group level adds one.
      layout(top, new Rectangle2D.Double(0, 0, width, height), 0);
      if (removeGroupNodes) {
        // Removal comes after the layout has finished, so the group rectangles have already been
        // used to place the children.
        for (Node group : groups) {
          graph.removeNode(group);
        }
      }
    } finally {
      // Cleared in the finally block, so sizes from one run never carry into the next, even when
      // the layout throws.
      sizes.clear();
      graph.firePostEvent();
    }
    Mediator.getInstance().updateViews();
  }

  private boolean isGroup(Node node) {
    // Returns false whenever there is no hierarchy manager, which keeps children from being called
    // without one.
    return hierarchy != null && hierarchy.isGroupNode(node);
  }

  private List<Node> children(Node group) {
    List<Node> result = new ArrayList<>();
    for (NodeCursor c = hierarchy.getChildren(group); c.ok(); c.next()) {
      result.add(c.node());
    }
    return result;
  }

  private double computeSize(Node node) {
    double size;
    if (isGroup(node)) {
      size = 0;
      for (Node child : children(node)) {
        size += computeSize(child);
      }
    } else {
      // A missing weight attribute gives every leaf size 1, and negative weights count as 0. For
      // example, a group whose leaves weigh 2, -1 and 3 gets size 5; an empty group gets size 0.
      size = weight == null ? 1d : Math.max(0d, weight.getDouble(node));
    }
    sizes.put(node, size);
    return size;
  }

  private void layout(List<Node> items, Rectangle2D.Double rect, int depth) {
    if (items.isEmpty()) {
      return;
    }
    if (order != null) {
      // Sorts the list in place by ascending order value; the lists passed here are always newly
      // built, so no hierarchy data is reordered.
      items.sort((a, b) -> Integer.compare(order.getInt(a), order.getInt(b)));
    }
    double total = 0;
    for (Node item : items) {
      total += sizes.get(item);
    }
    double[] shares = new double[items.size()];
    for (int k = 0; k < shares.length; k++) {
      // without any size, the items share the rectangle equally
      shares[k] = total > 0 ? sizes.get(items.get(k)) / total : 1d / shares.length;
    }
    List<Rectangle2D.Double> rects = partition(shares, rect, depth);
    for (int k = 0; k < items.size(); k++) {
      Node item = items.get(k);
      Rectangle2D.Double r = rects.get(k);
      // The inset follows each rectangle's own shorter side. A 200 by 100 rectangle with border
      // 0.01 gets inset 1 and an inner rectangle of 198 by 98; when the inset is too large, the
      // width and height are clamped to 0.
      double inset = border * Math.min(r.width, r.height);
      Rectangle2D.Double inner = new Rectangle2D.Double(r.x + inset, r.y + inset,
          Math.max(0, r.width - 2 * inset), Math.max(0, r.height - 2 * inset));
      if (isGroup(item)) {
        // The group covers its whole rectangle, while its children share only the inner one at the
        // next depth.
        graph.setSize(item, r.width, r.height);
        graph.setCenter(item, r.getCenterX(), r.getCenterY());
        layout(children(item), inner, depth + 1);
      } else {
        if (resizeLeafNodes) {
          // Both inner and r share the same center, so a resized leaf fills exactly the free area
          // of its rectangle.
          graph.setSize(item, inner.width, inner.height);
        }
        graph.setCenter(item, r.getCenterX(), r.getCenterY());
      }
    }
  }

  /**
   * Divides the rectangle into one rectangle per share, in the order of the shares.
   * 
   * @param shares the parts of the area, summing up to 1
   * @param depth the depth of the items in the hierarchy (0 for the top level)
   */
  protected abstract List<Rectangle2D.Double> partition(double[] shares, Rectangle2D.Double rect, int depth);

  /**
   * Cuts the rectangle into strips along one side.
   * 
   * @param vertical cut by vertical lines (the strips lie side by side)
   */
  protected static List<Rectangle2D.Double> strips(double[] shares, int from, int to, Rectangle2D.Double rect,
      boolean vertical) {
    // Only shares[from..to-1] are summed, so a sub-range is rescaled to fill the whole rectangle.
    double total = 0;
    for (int k = from; k < to; k++) {
      total += shares[k];
    }
    List<Rectangle2D.Double> result = new ArrayList<>();
    double offset = 0;
    for (int k = from; k < to; k++) {
      // Shares 0.2 and 0.3 in a 100-wide rectangle cut vertically give widths 40 and 60, starting
      // at x and x+40. With a total of 0, every strip gets an equal part.
      double part = total > 0 ? shares[k] / total : 1d / (to - from);
      if (vertical) {
        result.add(new Rectangle2D.Double(rect.x + offset, rect.y, rect.width * part, rect.height));
        offset += rect.width * part;
      } else {
        result.add(new Rectangle2D.Double(rect.x, rect.y + offset, rect.width, rect.height * part));
        offset += rect.height * part;
      }
    }
    return result;
  }
}
