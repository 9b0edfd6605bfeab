/*
 * Scales the drawn size of nodes and edges and the font size of their labels in a network's graph
 * by given factors. The two static methods act on the selected nodes or edges, or on all of them
 * when none are selected, and skip any factor within NEARLY_ZERO of 1. An instance holds four
 * factors, all starting at 1, and a network; doLayout passes them to the node method and then to
 * the edge method. Sizes are multiplied, not set, so calling doLayout twice with a node factor of
 * 2 makes nodes four times as large.
 */
package de.caldenia.visualization.geometry;

import de.caldenia.base.Network;
import de.caldenia.gui.util.LineStroke;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.P.EdgeLabel;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeLabel;
import org.calderio.graphml.P.NodeRealizer;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Rect;

/**
 * class that scales realizers
 */
public class RealizerScaling {

  /**
   * Tolerance for treating a factor as 1; for example 1.000001 is skipped as no change.
   */
  private static final double NEARLY_ZERO = 0.00001;
  private double scaleNodeSize;
  private double scaleNodeLabelSize;
  private double scaleEdgeSize;
  private double scaleEdgeLabelSize;
  private Network network;

  
  /**
   * scales edge widths and/or label size of edges in given network
   * (only the selected edges if there are any)
   */
  public static void scaleEdgeRealizer(Network net, double widthFactor, double labelFactor) {
    if (net == null) return;
    Graph2D graph = net.getGraph2D();
    EdgeCursor ec = graph.selectedEdges();
    // An empty selection means the whole graph is scaled.
    if (ec.size() == 0) {
      ec = graph.edges();
    }
    // scale width
    if (Math.abs(1 - widthFactor) > NEARLY_ZERO) {
      while (ec.ok()) {
        EdgeRealizer er = graph.getRealizer(ec.edge());
        LineStroke.setLineWidth(er, er.getLineType().getLineWidth() * widthFactor);
        er.repaint();
        ec.next();
      }
    }

    // scale label
    if (Math.abs(1 - labelFactor) > NEARLY_ZERO) {
      // The width loop leaves the cursor at its end, so it is rewound here; without this, no label
      // would change when both factors apply.
      ec.toFirst();
      while (ec.ok()) {
        EdgeRealizer er = graph.getRealizer(ec.edge());
        EdgeLabel nl = er.getLabel();
        // Rounds to the nearest whole size: 12 with factor 1.5 gives 18.5 after adding 0.5, cast
        // to 18; 12 with 0.8 gives 10.1, cast to 10.
        int size = (int) (nl.getFontSize() * labelFactor + 0.5);
        // When shrinking, the old, larger label box is repainted before the font changes, so the
        // area it covered is redrawn.
        if (labelFactor < 1.) {
          Rect lBox = nl.getBox();
          updateOldRealizerRegion(net, new Rectangle2D.Double(lBox.getX(), lBox.getY(), lBox.getWidth(), lBox.getHeight()));
        }
        nl.setFontSize(size);
        nl.repaint();
        ec.next();
      }
    }
  }

  /**
   * scales node sizes and/or label size of nodes in given network
   * (only the selected nodes if there are any)
   */
  public static void scaleNodeRealizer(Network net, double widthFactor, double labelFactor) {
    if (net == null) return;
    Graph2D graph = net.getGraph2D();
    NodeCursor nc = graph.selectedNodes();
    if (nc.size() == 0) {
      nc = graph.nodes();
    }
    // scale width
    if (Math.abs(1 - widthFactor) > NEARLY_ZERO) {
      while (nc.ok()) {
        NodeRealizer nr = graph.getRealizer(nc.node());
        double h = nr.getHeight() * widthFactor;
        double w = nr.getWidth() * widthFactor;
        if (widthFactor < 1.) {
          // Taken before setSize, so the box repainted is the old, larger one.
          updateOldRealizerRegion(net, nr.getBoundingBox());
        }
        nr.setSize(w, h);
        nr.repaint();
        nc.next();
      }
    }
    // scale label
    if (Math.abs(1 - labelFactor) > NEARLY_ZERO) {
      nc.toFirst();
      while (nc.ok()) {
        NodeRealizer nr = graph.getRealizer(nc.node());
        NodeLabel nl = nr.getLabel();
        int size = (int) (nl.getFontSize() * labelFactor + 0.5);
        if (labelFactor < 1.) {
          Rect lBox = nl.getBox();
          updateOldRealizerRegion(net, new Rectangle2D.Double(lBox.getX(), lBox.getY(), lBox.getWidth(), lBox.getHeight()));
        }
        nl.setFontSize(size);
        nl.repaint();
        nc.next();
      }
    }
  }
  
  private static void updateOldRealizerRegion(Network net, Rectangle2D.Double oldB) {
    // The box is grown by 10 world units on each side: a box at (0,0) of 30 by 20 repaints from
    // (-10,-10) with size 50 by 40.
    double expand = 10.;
    net.getGraph2D().getCurrentView().repaintWorldRect(oldB.getMinX() - expand, oldB.getMinY() - expand, oldB.getWidth() + 2 * expand, oldB.getHeight() + 2 * expand);    
  }
  
  public RealizerScaling() {
    scaleNodeSize = 1;
    scaleNodeLabelSize = 1;
    scaleEdgeSize = 1;
    scaleEdgeLabelSize = 1;
  }
  
  public void doLayout() {
    scaleNodeRealizer(this.network, this.scaleNodeSize, this.scaleNodeLabelSize);
    scaleEdgeRealizer(this.network, this.scaleEdgeSize, this.scaleEdgeLabelSize);
  }
  
  public void setNetwork(Network net) {
    this.network = net;
  }
  
  public double getScaleNodeSize() {
    return this.scaleNodeSize;
  }
  
  public void setScaleNodeSize(double scaleNodeSize) {
    this.scaleNodeSize = scaleNodeSize;
  }

  public double getScaleNodeLabelSize() {
    return this.scaleNodeLabelSize;
  }
  
  public void setScaleNodeLabelSize(double scaleNodeLabelSize) {
    this.scaleNodeLabelSize = scaleNodeLabelSize;
  }  
  
  public double getScaleEdgeSize() {
    return this.scaleEdgeSize;
  }

  public void setScaleEdgeSize(double scaleEdgeSize) {
    this.scaleEdgeSize = scaleEdgeSize;
  }  
  
  public double getScaleEdgeLabelSize() {
    return  this.scaleEdgeLabelSize;
  }
  
  public void setScaleEdgeLabelSize(Double scaleEdgeLabelSize) {
    this.scaleEdgeLabelSize = scaleEdgeLabelSize;
  }
    
  /**
   * With all four factors back at 1, doLayout changes nothing.
   */
  public void clearScale() {
    scaleNodeSize = 1;
    scaleNodeLabelSize = 1;
    scaleEdgeSize = 1;
    scaleEdgeLabelSize = 1;
  }
}
