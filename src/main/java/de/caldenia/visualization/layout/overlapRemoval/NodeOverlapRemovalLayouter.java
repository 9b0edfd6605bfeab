/*
 * Moves node centers apart until their boxes stop overlapping, while keeping sizes. doLayout
 * builds one rectangle per node, centered on the node and optionally grown to its label text, and
 * records which nodes are drawn as ellipses. It then hands the rectangles to the rectangle-only or
 * the shape-aware removal, chosen by the settings' shape type, and writes the returned centers
 * back in the same node order.
 */
package de.caldenia.visualization.layout.overlapRemoval;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.P.ShapeNodeRealizer;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Moves the nodes apart until no two overlap (see {@link NodeOverlapRemoval}), keeping the layout
 * otherwise as it is. Node labels can be counted as part of their nodes.
 */
public class NodeOverlapRemovalLayouter implements Layouter {

  /**
   * Whether a node label takes room of its own.
   */
  public enum LabelHandling {
    IGNORE("ignore"), INCLUDE("include");

    /**
     * Lower-case name returned by toString.
     */
    private final String label;

    LabelHandling(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  private static final String RECTANGLE = "rectangle";

  private final NodeOverlapRemovalSettings settings = new NodeOverlapRemovalSettings();

  private LabelHandling labelHandling = LabelHandling.IGNORE;

  public NodeOverlapRemovalSettings getSettings() {
    return settings;
  }

  public void setLabelHandling(LabelHandling labelHandling) {
    this.labelHandling = labelHandling;
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    Node[] nodes = graph.getNodeArray();
    // With fewer than two nodes there is nothing to separate, so positions stay untouched.
    if (nodes.length < 2) {
      return;
    }
    Rectangle2D.Double[] rects = new Rectangle2D.Double[nodes.length];
    boolean[] isEllipse = new boolean[nodes.length];
    // Identity transform with antialiasing and fractional metrics, used only to measure label
    // text.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    for (int i = 0; i < nodes.length; i++) {
      double w = graph.getWidth(nodes[i]);
      double h = graph.getHeight(nodes[i]);
      // Ellipse detection and label sizes need realizers, so for a graph that is not a Graph2D
      // every node is a plain box of its own size.
      if (graph instanceof Graph2D) {
        NodeRealizer realizer = ((Graph2D) graph).getRealizer(nodes[i]);
        isEllipse[i] = realizer instanceof ShapeNodeRealizer && ((ShapeNodeRealizer) realizer).getShapeType() == ShapeNodeRealizer.ELLIPSE;
        String text = realizer.getLabelText();
        if (labelHandling == LabelHandling.INCLUDE && text != null && !text.isEmpty()) {
          // the label is taken as centered on its node
          Font font = realizer.getLabel().getFont();
          Rectangle2D box = font.getStringBounds(text, frc);
          // The box takes the larger of each dimension instead of adding them; example: a 30x20
          // node with a 50x12 label becomes 50x20.
          w = Math.max(w, box.getWidth());
          h = Math.max(h, box.getHeight());
        }
      }
      rects[i] = new Rectangle2D.Double(graph.getCenterX(nodes[i]) - w / 2, graph.getCenterY(nodes[i]) - h / 2, w, h);
    }
    // Only the exact string "rectangle" selects the box-only removal; "automatic", any other value
    // and null go to the shape-aware one.
    Point2D.Double[] centers = RECTANGLE.equals(settings.shapeType)
        ? NodeOverlapRemoval.RemoveOverlap(rects, settings)
        : NodeOverlapRemovalByShape.RemoveOverlap(rects, settings, isEllipse);
    for (int i = 0; i < nodes.length; i++) {
      graph.setCenter(nodes[i], centers[i].x, centers[i].y);
    }
  }
}
