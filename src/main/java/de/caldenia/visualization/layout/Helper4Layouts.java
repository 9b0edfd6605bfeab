package de.caldenia.visualization.layout;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.visualization.geometry.GraphRotater;
import de.caldenia.visualization.geometry.GraphScaler;
import de.caldenia.visualization.layout.stress.P2D;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.f.ShortestPaths;
import org.calderio.graphml.h.DataProvider;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.Layouter;

/**
 * Methods helping with different layout stuff.
 */
public class Helper4Layouts {

  private Helper4Layouts() {
  }

  /**
   * Wrapper for a layouter. Makes <code>doLayout()</code> scale the resulting graph to
   * best fit the visible rectangle.
   */
  public static class BestFitLayouter implements Layouter {

    private final Layouter layouter;

    private final Rectangle visibleRect;

    public BestFitLayouter(final Layouter layouter, final Rectangle visibleRect) {
      this.layouter = layouter;
      this.visibleRect = visibleRect;
    }

    @Override
    public boolean canLayout(final LayoutGraph graph) {
      return layouter.canLayout(graph);
    }

    @Override
    public void doLayout(final LayoutGraph graph) {
      // The wrapped layouter runs first, so the scaling below reads the bounding box it produced.
      // A null rectangle skips scaling and leaves that layout as it is.
      layouter.doLayout(graph);
      if (visibleRect != null) {
        Helper4Layouts.doBestFitScaling(graph, visibleRect);
      }
    }
  }

  /**
   * The scale factor comes from the graph's bounding box as it is at call time, so call this after
   * the nodes have their final positions.
   */
  public static void doBestFitScaling(final LayoutGraph graph, final Rectangle rectangle) {
    final GraphScaler s =
        new GraphScaler(GraphScaler.getBestFitScaleFactor(rectangle, graph.getBoundingBox()));
    s.doLayout(graph);
  }

  public static void doBestFitRotating(final LayoutGraph graph, final Rectangle rectangle) {
    final GraphRotater r = new GraphRotater(rectangle);
    r.doLayout(graph);
  }

  /**
   * Do a layout without creating new bends.
   * 
   * @param layouter the layouter
   * @param graph the graph
   */
  public static void doLayoutWithoutBends(Layouter layouter, Graph2D graph) {
    // Bends present before the layout are remembered by identity. Afterwards only bends not in
    // this set are removed, so bends that existed before are kept.
    HashSet<Object> bends = new HashSet<Object>();
    for (BendCursor bc = graph.bends(); bc.ok(); bc.next()) {
      bends.add(bc.current());
    }
    layouter.doLayout(graph);
    for (BendCursor bc = graph.bends(); bc.ok(); bc.next()) {
      if (!bends.contains(bc.current())) {
        graph.getRealizer(bc.current().getEdge()).removeBend(bc.current());
      }
    }
  }

  /**
   * Remove all bends from the graph, resulting in straight lines.
   * 
   * @param layoutGraph the layout graph
   */
  public static void removeBends(final LayoutGraph layoutGraph) {
    for (EdgeCursor ec = layoutGraph.edges(); ec.ok(); ec.next()) {
      layoutGraph.getLayout(ec.edge()).clearPoints();
    }
  }

  /**
   * Reset the source and target ports of the edges of the given graph.
   * 
   * @param graph the graph whose edges are reset
   * @param rg provides the realizers of the edges
   */
  public static void resetPorts(Graph2D graph, Graph2DView rg) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      rg.getGraph2D().getRealizer(ec.edge()).getSourcePort().setOffsets(0d, 0d);
      rg.getGraph2D().getRealizer(ec.edge()).getTargetPort().setOffsets(0d, 0d);
    }
  }

  /**
   * Set layout for all nodes.
   * 
   * @param graph the layout graph
   * @param list the positions for all nodes
   */
  public static void setLayout(final LayoutGraph graph, final List<P2D> list) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // The list is looked up by node.index(). It must hold an entry for every value that returns for
      // this graph, or get throws IndexOutOfBoundsException.
      graph.setCenter(node, list.get(node.index()).convert2YPoint());
    }
  }

  /**
   * Return the layout for all nodes.
   * 
   * @param graph the layout graph
   * @return the layout
   */
  public static Point2D.Double[] getLayout(final LayoutGraph graph) {
    return getLayout(graph, graph.getNodeArray());
  }

  /**
   * Return the layout for the given nodes.
   * 
   * @param graph the layout graph
   * @param nodes the nodes
   * @return the layout
   */
  public static Point2D.Double[] getLayout(final LayoutGraph graph, Node[] nodes) {
    // The array length is graph.nodeCount(), not nodes.length, so nodes must have at least that
    // many entries. coords[i] always belongs to nodes[i].
    final Point2D.Double[] coords = new Point2D.Double[graph.nodeCount()];
    for (int i = coords.length - 1; i >= 0; i--) {
      final Point p = graph.getCenter(nodes[i]);
      coords[i] = new Point2D.Double(p.getX(), p.getY());
    }
    return coords;
  }

  /**
   * Return the double[][] representing the layout.
   * 
   * @param layoutGraph the layout graph
   * @return the layout
   */
  public static double[][] getMatrixLayout(final LayoutGraph layoutGraph) {
    // Rows are stored at node.index(), so that value must stay below nodeCount(). A row whose index no node
    // maps to stays null.
    double[][] arrGraeph2D = new double[layoutGraph.nodeCount()][];
    NodeCursor nc = layoutGraph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      double[] pos = new double[2];
      pos[0] = layoutGraph.getCenterX(node);
      pos[1] = layoutGraph.getCenterY(node);
      arrGraeph2D[node.index()] = pos;
      nc.next();
    }
    return arrGraeph2D;
  }

  /**
   * Return the layout as an <code>ArrayList</code> of <code>P2D</code>.
   * 
   * @param layoutGraph the layout graph
   * @return the layout
   */
  public static ArrayList<P2D> getP2DLayout(final LayoutGraph layoutGraph) {
    return getP2DLayout(layoutGraph, layoutGraph.getNodeArray());
  }

  /**
   * Return the layout of the given nodes as an <code>ArrayList</code> of <code>P2D</code>.
   * 
   * @param layoutGraph the layout graph
   * @param nodes the nodes
   * @return the layout
   */
  public static ArrayList<P2D> getP2DLayout(final LayoutGraph layoutGraph, Node[] nodes) {
    final ArrayList<P2D> list = new ArrayList<P2D>(layoutGraph.nodeCount());

    // As in getLayout, the count comes from the graph, and list element i belongs to nodes[i].
    for (int i = 0; i < layoutGraph.nodeCount(); i++) {
      list.add(new P2D(layoutGraph.getCenter(nodes[i])));
    }

    return list;
  }

  /**
   * Return the layout as an <code>ArrayList</code> of <code>P2D</code>.
   * 
   * @param pos the layout
   * @return the layout
   */
  public static ArrayList<P2D> getP2DLayout(final double[][] pos) {
    final ArrayList<P2D> list = new ArrayList<P2D>(pos.length);
    // Only the first two entries of each row are read, so every row needs at least two. An empty
    // outer array gives an empty list.
    for (double[] e : pos) {
      list.add(new P2D(e[0], e[1]));
    }
    return list;
  }

  /**
   * Clone the layout.
   * 
   * @param positions the list of positions
   * @return the copy
   */
  public static ArrayList<P2D> cloneLayout(final List<P2D> positions) {
    final ArrayList<P2D> result = new ArrayList<P2D>(positions.size());
    for(final P2D p : positions) {
      // Each element is cloned rather than added as the same object.
      result.add(p.clone());
    }
    return result;
  }

  /**
   * Scales the edge weights to the given interval. Returns the resulting edge costs for a
   * list of edges.
   */
  public static double[] createInterpolatedCosts(final Edge[] edges, final AttributeInterface<Edge> weights,
      double min, double max) {
    final double[] costs = new double[edges.length];

    // With an empty edge array neither loop runs and an empty array is returned.
    double minW = Double.POSITIVE_INFINITY;
    double maxW = Double.NEGATIVE_INFINITY;
    for(int i = edges.length - 1; i >= 0; --i) {
      costs[i] = weights.getDouble(edges[i]);
      minW = Math.min(minW, costs[i]);
      maxW = Math.max(maxW, costs[i]);
    }

    // scale costs linearly into [min, max]; equal weights get the middle of the interval
    final double mean = (max + min) / 2.0;
    for(int i = edges.length - 1; i >= 0; --i) {
      // For example, weights 2, 4 and 6 scaled to [1, 3] give 1, 2 and 3. If all weights are
      // equal, minW equals maxW and each edge gets the mean, 2, which also avoids dividing by
      // zero.
      if(minW < maxW) {
        costs[i] = min + (max - min) * (weights.getDouble(edges[i]) - minW)
            / (maxW - minW);
      } else {
        costs[i] = mean;
      }
    }
    return costs;
  }

  /**
   * Scales the edge weights to the given interval, separately for each node group. Returns
   * the resulting edge costs, indexed by edge index. All nodes must be part of the same
   * graph.
   */
  public static double[] createInterpolatedCosts(final NodeList[] ngs, final int edgecnt,
      final AttributeInterface<Edge> weights, double min, double max) {
    final double[] costs = new double[edgecnt];

    // done holds the edge indices already read for the current group, so an edge met from both its
    // end nodes is counted once. It is cleared after each group, so an edge touching several
    // groups is read again and keeps the value scaled by the last such group. Edges that touch no
    // group stay 0.
    final HashSet<Integer> done = new HashSet<Integer>();
    double minW;
    double maxW;
    for (final NodeList ng : ngs) {
      minW = Double.POSITIVE_INFINITY;
      maxW = Double.NEGATIVE_INFINITY;
      for (NodeCursor nc = ng.nodes(); nc.ok(); nc.next()) {
        for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
          final Edge e = ec.edge();

          final int idx = e.index();
          if (!done.contains(idx)) {
            double weight = weights.getDouble(e);
            // The raw weight is stored first and is replaced by its scaled value in the loop
            // below.
            costs[idx] = weight;
            minW = Math.min(minW, costs[idx]);
            maxW = Math.max(maxW, costs[idx]);
            done.add(idx);
          }
        }
      }

      // scale costs linearly into [min, max]; equal weights get the middle of the interval
      final double mean = (max + min) / 2.0;
      for (final Integer idx : done) {
        if (minW < maxW) {
          costs[idx] = min + (max - min) * (costs[idx] - minW)
              / (maxW - minW);
        } else {
          costs[idx] = mean;
        }
      }
      done.clear();
    }
    return costs;
  }

  /**
   * Scales the entries of a symmetric matrix to the given interval. Only the upper
   * triangle is read; the lower triangle is mirrored from it.
   */
  public static void interpolateDyadMatrix(final double [][] d, double min, double max) {
    double minW = Double.POSITIVE_INFINITY;
    double maxW = Double.NEGATIVE_INFINITY;

    // Only pairs with i < j are read or written, and the diagonal is never changed. A matrix with
    // 0 or 1 rows is left unchanged.
    for(int i = 0; i < d.length - 1; i++) {
      for(int j = i + 1; j < d.length; j++) {
        minW = Math.min(minW, d[i][j]);
        maxW = Math.max(maxW, d[i][j]);
      }
    }

    final double mean = (max + min) / 2.0;
    for(int i = 0; i < d.length - 1; i++) {
      for(int j = i + 1; j < d.length; j++) {
        if (minW < maxW) {
          // For example, with entries between 2 and 6 scaled to [0, 1], an entry of 4 becomes 0.5.
          d[i][j] = min + (d[i][j] - minW) / (maxW - minW) * (max - min);
        } else {
          d[i][j] = mean;
        }
        d[j][i] = d[i][j];
      }
    }
  }

  /**
   * Returns a weight array for the given edge array.
   */
  public static double[] getCostsFromAttr(final Edge[] edges, final AttributeInterface<Edge> costs) {
    final double[] result = new double[edges.length];
    for(int i = result.length - 1; i >= 0; --i) {
      result[i] = costs.getDouble(edges[i]);
    }
    return result;
  }

  /**
   * Return linear interpolated values between start and end.
   * 
   * @param start the start value
   * @param end the end value
   * @param n the number of values to return
   * @return the interpolated array.
   */
  public static double[] createInterpolatedStabilities(double start, double end, int n) {
    // n must be at least 1, since n = 0 fails on result[0]. With n = 1 the single entry ends up as
    // end.
    final double[] result = new double[n];
    result[0] = start;
    double delta;
    // Both branches give the same values. For example, start 0, end 1 and n = 5 give 0, 0.25, 0.5,
    // 0.75 and 1. The endpoints are assigned directly, so they are exact.
    if (start < end) {
      delta = (end - start) / (n - 1);
      for (int i = 1; i < n - 1; i++) {
        result[i] = start + delta * i;
      }
    } else {
      delta = (start - end) / (n - 1);
      for (int i = 1; i < n - 1; i++) {
        result[i] = start - delta * i;
      }
    }
    result[n - 1] = end;
    return result;
  }

  /**
   * Return the size of the largest node of the given nodes.
   * 
   * @param graph graph
   * @param nodes nodes
   * @return the point (x, y) = (width, height)
   */
  public static Point getMaxSize(Graph2D graph, Collection<Node> nodes) {
    // Starting at 0 means an empty collection gives (0, 0).
    double max_height = 0;
    double max_width = 0;
    for (Node n : nodes) {
      max_height = Math.max(max_height, graph.getHeight(n));
      max_width = Math.max(max_width, graph.getWidth(n));
    }
    return new Point(max_width, max_height);
  }

  /**
   * Return the size of the largest node of the given nodes.
   * 
   * @param graph graph
   * @param nodes nodes
   * @return the point (x, y) = (width, height)
   */
  public static Point getMaxSize(Graph2D graph, NodeCursor nodes) {
    double max_height = 0;
    double max_width = 0;
    // This advances the given cursor to its end, so the caller cannot walk it again without
    // resetting it.
    while(nodes.ok()) {
      Node n = nodes.node();
      max_height = Math.max(max_height, graph.getHeight(n));
      max_width = Math.max(max_width, graph.getWidth(n));
      nodes.next();
    }
    return new Point(max_width, max_height);
  }

  /**
   * Return the position of the barycenter of the given nodes.
   * 
   * @param layoutGraph the graph
   * @param nodes the nodes
   * @return the position
   */
  public static Point getBarycenter(final Graph2D layoutGraph,
      final NodeCursor nodes) {
    double xCenter = 0d;
    double yCenter = 0d;
    // With an empty cursor n stays 0 and both coordinates become NaN from 0/0.
    double n = 0d;

    while (nodes.ok()) {
      Node node = nodes.node();
      n++;
      xCenter += layoutGraph.getCenterX(node);
      yCenter += layoutGraph.getCenterY(node);
      nodes.next();
    }

    xCenter /= n;
    yCenter /= n;

    return new Point(xCenter, yCenter);
  }

  public static DataProvider getYCursorDataProvider(final ItemCursor nodes) {
    return new YCursorDataProvider(nodes);
  }

  private static class YCursorDataProvider implements DataProvider {

    /**
     * This holds every element the cursor yielded at construction. get reports membership as a
     * Boolean. The other getters ignore their argument and return constants.
     */
    private final HashMap<Object, Boolean> map = new HashMap<Object, Boolean>();

    public YCursorDataProvider(final ItemCursor nodes) {
      while (nodes.ok()) {
        this.map.put(nodes.current(), Boolean.TRUE);
        nodes.next();
      }
    }

    @Override
    public Object get(final Object o) {
      return this.map.containsKey(o);
    }

    @Override
    public int getInt(final Object o) {
      return 0;
    }

    @Override
    public double getDouble(final Object o) {
      return 0.0;
    }

    @Override
    public boolean getBool(final Object o) {
      return false;
    }
  }

  /*
   * STRESS
   */

  /**
   * Return the stress value of the layout with the given edge distances.
   * 
   * @param layoutGraph the layout graph
   * @param distances the edge lengths
   * @return the stress
   */
  public static double calcStress(final LayoutGraph layoutGraph, final AttributeInterface<Edge> distances) {
    // read out edge costs / distances
    double[] d = new double[layoutGraph.edgeCount()];
    for (EdgeCursor ec = layoutGraph.edges(); ec.ok(); ec.next()) {
      // Distances are stored at edge().index(), which must be below edgeCount().
      d[ec.edge().index()] = distances.getDouble(ec.edge());

    }
    return calcStress(layoutGraph, d);
  }

  /**
   * Return the stress value of the layout with the given edge distance.
   * 
   * @param layoutGraph the layout graph
   * @param distance the length of every edge
   * @return the stress
   */
  public static double calcStress(LayoutGraph layoutGraph, double distance) {
    final double[] d = new double[layoutGraph.edgeCount()];
    // Every edge gets the same length.
    Arrays.fill(d, distance);
    return calcStress(layoutGraph, d);
  }

  /**
   * For each pair i < j, stress adds (center distance - tempDist[j])^2 / tempDist[j]^2. tempDist
   * is refilled by ShortestPaths.computeDistances for each source nodes[i]. A graph with fewer than two nodes gives 0.
   */
  private static double calcStress(final LayoutGraph layoutGraph, final double[] d) {
    final int n = layoutGraph.nodeCount();
    double stress = 0;
    double[] tempDist = new double[n];
    final Node[] nodes = layoutGraph.getNodeArray();
    for (int i = 0; i < n - 1; i++) {
      // This reset makes sure no values from the previous source are carried over.
      Arrays.fill(tempDist, 0);
      ShortestPaths.computeDistances(layoutGraph, nodes[i], false, d, tempDist);
      for (int j = i + 1; j < n; j++) {
        final double geodesic = layoutGraph.getCenter(nodes[i]).distanceTo(layoutGraph.getCenter(nodes[j]));
        final double sdTemp = geodesic - tempDist[j];

        final double wijSquare = (tempDist[j] * tempDist[j]);

        stress += sdTemp * sdTemp / wijSquare;
      }
    }
    return stress;
  }
}
