/*
 * Lays out a network in levels. The status-coordinate drawer places the nodes first; nodes that
 * then share a center y are treated as one level and reordered horizontally. Each level is first
 * sorted by its current x. Several alternating passes then sort every level by the mean x of its
 * neighbours in the level visited just before, and re-space the level evenly after each sort. Only
 * x changes in this second phase; y stays as the drawer left it.
 */
package de.caldenia.visualization.mapping.status.sugiyama;

import de.caldenia.base.Mediator;
import de.caldenia.visualization.mapping.ProminenceModel;
import de.caldenia.visualization.mapping.ProminenceVisualization;
import de.caldenia.visualization.mapping.Visualization;
import de.caldenia.visualization.mapping.status.StatusCoordinatesDrawer;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Status layout: the node value gives the level (higher values further up, as in the status
 * coordinates), and within every level the nodes are ordered Sugiyama-style by the barycenters of
 * their neighbours in the level before, sweeping down and up, to reduce crossings. The levels can
 * be drawn as background.
 */
public class SugiyamaVisualization extends ProminenceVisualization implements Layouter {

  /**
   * Number of passes. Even passes walk the levels in ascending y and odd passes in descending y,
   * so 4 gives two passes each way.
   */
  private static final int SWEEPS = 4;
  /**
   * Extra room between neighbouring nodes, added to the widest node width to get the horizontal
   * step.
   */
  private static final double NODE_GAP = 20;

  private boolean showBackground = true;

  public void setShowBackground(boolean showBackground) {
    this.showBackground = showBackground;
  }

  @Override
  public String getName() {
    return "Status Layout";
  }

  @Override
  public String getProperty() {
    return "Property.StatusLayout";
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * Lays out the network set before (the graph is its Graph2D).
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    doLayout();
  }

  @Override
  public void doLayout() {
    // init and clear bracket the work; the finally makes clear run even when a step throws.
    init();
    try {
      Graph2D graph = net.getGraph2D();
      // The model is rebuilt from the current net and node weight on every layout run.
      model = new ProminenceModel(net, nodeWeight, 0, true);
      Graph2DView view = graph.getCurrentView();
      Rectangle bounds = graph.getBoundingBox();
      StatusCoordinatesDrawer drawer = new StatusCoordinatesDrawer();
      drawer.setModel(model);
      // Without a current view, the graph's bounding box also serves as the visible area.
      drawer.setDrawingArea(view != null ? view.getVisibleRect() : bounds, bounds,
          Visualization.Orientation.BOTTOM_TOP);
      drawer.assignCoordinates(showBackground);
      drawer.clear();
      // Must run after the drawer, because the levels are read from the y coordinates it leaves.
      orderLevels(graph);
    } finally {
      clear();
    }
    if (Mediator.getInstance().getWindow() != null) {
      // Without a window the layout still completes; only the fitting is skipped.
      Mediator.getInstance().getWindow().doFitContent();
    }
  }

  /**
   * Orders the nodes of every level (equal y) by barycenter and spaces them evenly around the old
   * horizontal center.
   */
  private void orderLevels(final Graph2D graph) {
    // The TreeMap keys levels by exact center y in ascending order; nodes form one level only if
    // their y values are equal.
    TreeMap<Double, List<Node>> levels = new TreeMap<Double, List<Node>>();
    double spacing = 0;
    double center = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      levels.computeIfAbsent(graph.getCenterY(n), k -> new ArrayList<Node>()).add(n);
      spacing = Math.max(spacing, graph.getWidth(n));
      center += graph.getCenterX(n);
    }
    if (levels.isEmpty()) {
      // An empty graph ends here, before the division by the node count.
      return;
    }
    spacing += NODE_GAP;
    // center is the mean x of all nodes, so the layout stays where the nodes were. spacing is one
    // step for every level: a widest node of 60 gives 80.
    center /= graph.nodeCount();

    final Map<Node, Double> x = new HashMap<Node, Double>();
    List<List<Node>> order = new ArrayList<List<Node>>(levels.values());
    for (List<Node> level : order) {
      // The initial order follows the current x, so the first pass starts from the drawer's
      // arrangement.
      level.sort(Comparator.comparingDouble(graph::getCenterX));
      place(level, x, center, spacing);
    }
    for (int sweep = 0; sweep < SWEEPS; sweep++) {
      boolean down = sweep % 2 == 0;
      for (int k = 1; k < order.size(); k++) {
        // Even passes compare level k with level k-1; odd passes count from the end, so with 4
        // levels k 1 compares level 2 against level 3.
        Set<Node> before = new HashSet<Node>(order.get(down ? k - 1 : order.size() - k));
        List<Node> level = order.get(down ? k : order.size() - k - 1);
        final Map<Node, Double> barycenter = new HashMap<Node, Double>();
        for (Node n : level) {
          double sum = 0;
          int count = 0;
          for (NodeCursor nc = n.neighbors(); nc.ok(); nc.next()) {
            if (before.contains(nc.node())) {
              sum += x.get(nc.node());
              count++;
            }
          }
          // A node with no neighbour in the reference level keeps its current x as barycenter, so
          // it stays roughly in place.
          barycenter.put(n, count > 0 ? sum / count : x.get(n));
        }
        // List.sort is stable, so nodes with equal barycenters keep their previous order.
        level.sort(Comparator.comparingDouble(barycenter::get));
        place(level, x, center, spacing);
      }
    }
    for (Map.Entry<Node, Double> entry : x.entrySet()) {
      // Only x is written back; y is read again, so each node keeps its level.
      graph.setCenter(entry.getKey(), entry.getValue(), graph.getCenterY(entry.getKey()));
    }
  }

  private static void place(List<Node> level, Map<Node, Double> x, double center, double spacing) {
    for (int k = 0; k < level.size(); k++) {
      // Centers the level on center: 3 nodes with center 100 and spacing 80 get 20, 100 and 180.
      // With an even count, the middle gap falls on center.
      x.put(level.get(k), center + (k - (level.size() - 1) / 2d) * spacing);
    }
  }
}
