/*
 * Spreads the nodes over a region with a Voronoi treemap. Node centers serve as reference
 * positions, each node has weight 1, and the region is either a parsed polygon or the centers'
 * bounding box widened by the margins. After the computation each node moves to the centroid of
 * its cell. All moves are bracketed by the graph's pre and post events. The setters, setNetwork in
 * particular, must be called before doLayout.
 */
package de.caldenia.visualization.layout;

import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kn.uni.voronoitreemap.core.VoronoiTreemap;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Cluster busting: the nodes are spread evenly over a polygon, keeping their arrangement, by
 * moving each node to the centroid of its (equal-area) Voronoi cell, iteration by iteration. The
 * polygon is given in SVG form, or it is the bounding box of the nodes enlarged by the margins.
 */
public class VoronoiDiagramClusterBusting implements Layouter {

  /**
   * Matches signed decimal numbers with an optional fraction and exponent. Commas and spaces
   * between them are simply skipped.
   */
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?([eE]-?\\d+)?");

  private Network network;
  private String polygon;
  private int leftRightMargin = 150;
  private int topBottomMargin = 150;
  private int iterations = 20;

  public void setNetwork(Network network) {
    this.network = network;
  }

  /**
   * @param polygon corners as in SVG ("x1,y1 x2,y2 ..."), or null for the enlarged bounding box
   */
  public void setPolygon(String polygon) {
    this.polygon = polygon;
  }

  public void setLeftRightMargin(int margin) {
    this.leftRightMargin = margin;
  }

  public void setTopBottomMargin(int margin) {
    this.topBottomMargin = margin;
  }

  public void setIterations(int iterations) {
    this.iterations = iterations;
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return graph.nodeCount() > 1;
  }

  /**
   * Lays out the network set before (the graph is its Graph2D).
   */
  @Override
  public void doLayout(LayoutGraph graph) {
    // The positions come from the network's Graph2D, not from the graph argument.
    Graph2D g = network.getGraph2D();
    Node[] nodes = g.getNodeArray();
    double[][] positions = new double[nodes.length][];
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (int i = 0; i < nodes.length; i++) {
      positions[i] = new double[] { g.getCenterX(nodes[i]), g.getCenterY(nodes[i]) };
      minX = Math.min(minX, positions[i][0]);
      maxX = Math.max(maxX, positions[i][0]);
      minY = Math.min(minY, positions[i][1]);
      maxY = Math.max(maxY, positions[i][1]);
    }
    VoronoiTreemap voronoi = new VoronoiTreemap();
    if (polygon == null) {
      // Example with centers spanning x 0 to 100 and a margin of 150: the rectangle starts at -150
      // and is 400 wide.
      voronoi.setRootRectangle(minX - leftRightMargin, minY - topBottomMargin,
          maxX - minX + 2 * leftRightMargin, maxY - minY + 2 * topBottomMargin);
    } else {
      List<Double> numbers = new ArrayList<>();
      Matcher m = NUMBER.matcher(polygon);
      while (m.find()) {
        numbers.add(Double.parseDouble(m.group()));
      }
      // Numbers are paired as x,y in order; with an odd count the last number is dropped.
      double[] xs = new double[numbers.size() / 2], ys = new double[numbers.size() / 2];
      for (int k = 0; k < xs.length; k++) {
        xs[k] = numbers.get(2 * k);
        ys[k] = numbers.get(2 * k + 1);
      }
      voronoi.setRootPolygon(xs, ys);
    }
    int[] parents = new int[nodes.length];
    Arrays.fill(parents, -1);
    double[] weights = new double[nodes.length];
    // Every entry gets parent -1 and weight 1, so no node is given more area than another.
    Arrays.fill(weights, 1d);
    voronoi.setTreeData(parents, weights);
    voronoi.setReferencePositions(positions);
    voronoi.setNumberMaxIterations(iterations);
    voronoi.setCancelOnThreshold(false);
    voronoi.compute();

    g.firePreEvent();
    try {
      for (int i = 0; i < nodes.length; i++) {
        double[][] cell = voronoi.getPolygon(i);
        // A cell with fewer than three corners has no area, and its node keeps its position.
        if (cell[0].length < 3) {
          continue;
        }
        // Shoelace formula: area sums twice the signed area, and the centroid is the weighted sum
        // divided by 3 times that. For the unit square, area is 2 and both sums are 3, which gives
        // (0.5, 0.5). The sign cancels, so the corner orientation does not matter.
        double area = 0, cx = 0, cy = 0;
        for (int k = 0; k < cell[0].length; k++) {
          int l = (k + 1) % cell[0].length;
          double cross = cell[0][k] * cell[1][l] - cell[0][l] * cell[1][k];
          area += cross;
          cx += (cell[0][k] + cell[0][l]) * cross;
          cy += (cell[1][k] + cell[1][l]) * cross;
        }
        if (area != 0) {
          g.setCenter(nodes[i], cx / (3 * area), cy / (3 * area));
        }
      }
    } finally {
      // In the finally block, the post event is fired even when moving a node throws.
      g.firePostEvent();
    }
  }
}
