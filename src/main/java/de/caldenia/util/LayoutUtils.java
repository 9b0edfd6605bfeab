/*
 * Static helpers that read and rewrite the node centers of a LayoutGraph. They compute the
 * bounding box of those centers, move the layout so that box is centered on a point, stretch it
 * into a target width and height, save and restore positions through NodeMaps, and swap x and y.
 * Two further methods run the shared default quick layout on a Network, with paint and graph
 * events wrapped around it. One of them first asks the user to confirm when the network is large.
 */
package de.caldenia.util;

import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.window.CaldeniaWindow;
import de.caldenia.transformation.simplify.DeleteBends;
import de.caldenia.visualization.layout.QuickLayouter;

import javax.swing.JOptionPane;

import org.calderio.graphml.N.GraphHider;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;

public class LayoutUtils {

  /**
   * The pivot count is passed to QuickLayouter once, because DEFAULT_QUICK_LAYOUTER is a single
   * static instance reused by every doDefaultLayout call.
   */
  private static final int DEFAULT_NUMER_OF_PIVOTS = 200;
  private static final QuickLayouter DEFAULT_QUICK_LAYOUTER = new QuickLayouter(DEFAULT_NUMER_OF_PIVOTS);
  
  /**
   * Returns {minX, maxX, minY, maxY} of node centers only, ignoring node sizes. For example,
   * centers (1,2) and (5,-3) give {1,5,-3,2}. An empty graph yields an all-zero array rather than
   * null.
   */
  public static double[] getBoundingBox(LayoutGraph graph) {
    double[] boundingBox = new double[4];
    boolean init = true;

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The first node seeds all four entries so that min and max are never compared against the
      // array's initial zeros.
      if (init) {
        init = false;
        boundingBox[0] = graph.getCenterX(nc.node());
        boundingBox[1] = graph.getCenterX(nc.node());
        boundingBox[2] = graph.getCenterY(nc.node());
        boundingBox[3] = graph.getCenterY(nc.node());
      } else {
        boundingBox[0] = Math.min(boundingBox[0], graph.getCenterX(nc.node()));
        boundingBox[1] = Math.max(boundingBox[1], graph.getCenterX(nc.node()));
        boundingBox[2] = Math.min(boundingBox[2], graph.getCenterY(nc.node()));
        boundingBox[3] = Math.max(boundingBox[3], graph.getCenterY(nc.node()));
      }
    }
    return boundingBox;
  }

  /**
   * Translates the layout of the given graph such that its centered at the
   * given offset. If the offset is null the center at the origin.
   * 
   * @param graph The LayoutGraph containing the layout
   * @param offset
   *          Translation offset for the layout
   * @return bounding box of the graph
   */
  public static double[] centerGraph(LayoutGraph graph, Point offset) {
    double[] boundingBox = getBoundingBox(graph);
    if (boundingBox == null) {
      return null;
    }
    double ox = 0;
    double oy = 0;
    if (offset != null) {
      ox = offset.getX();
      oy = offset.getY();
    }
    // Each center moves by the offset minus the box midpoint. For example, with box {0,10,0,4} and
    // a null offset, every node shifts by (-5,-2).
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // shift each center so that the midpoint of the box lands on the offset
      Point c = graph.getCenter(nc.node()).translated(ox - 0.5 * (boundingBox[0] + boundingBox[1]),
          oy - 0.5 * (boundingBox[2] + boundingBox[3]));
      graph.setCenter(nc.node(), c);
    }

    // The box is shifted by the same delta so the returned array describes the moved layout:
    // {0,10,0,4} becomes {-5,5,-2,2}.
    double x = 0.5 * (boundingBox[0] + boundingBox[1]);
    boundingBox[0] += ox - x;
    boundingBox[1] += ox - x;
    double y = 0.5 * (boundingBox[2] + boundingBox[3]);
    boundingBox[2] += oy - y;
    boundingBox[3] += oy - y;

    return boundingBox;
  }

  /**
   * Centers the layout of a given graph.
   * @param graph The LayouGraph whose layout to center
   * @return bounding box of the layout
   */
  public static double[] centerGraph(LayoutGraph graph) {
    return centerGraph(graph, null);
  }

  /**
   * Maps the center box linearly so that minX lands on ox and maxX on ox+scaleX, which makes
   * scaleX a target width rather than a factor. For example, with x spanning 2..6, scaleX 100 and
   * ox 0, a node at x=4 moves to 50.
   */
  public static void fitGraph(LayoutGraph graph, double scaleX, double scaleY, Point offset) {
    double[] boundingBox = getBoundingBox(graph);
    if (boundingBox == null) {
      return;
    }

    double ox = 0;
    double oy = 0;
    if (offset != null) {
      ox = offset.getX();
      oy = offset.getY();
    }

    double sx = boundingBox[1] - boundingBox[0];
    // When all centers share one x, sx=1 avoids dividing by zero and scaleX=0 places every node at
    // ox.
    if (sx == 0) {
      sx = 1;
      scaleX=0;
    }

    double sy = boundingBox[3] - boundingBox[2];
    if (sy == 0) {
      sy = 1;
      scaleY=0;
    }

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      double x = graph.getCenterX(nc.node());
      double y = graph.getCenterY(nc.node());
      x = ox + scaleX * (x - boundingBox[0]) / sx;
      y = oy + scaleY * (y - boundingBox[2]) / sy;
      graph.setCenter(nc.node(), x, y);
    }

  }

  /**
   * Keeps the aspect ratio by deriving the height from the width: with width 200, height 100 and
   * scale 10, scaleY is 5. With zero width, scaleY is just scale, and the inner call then
   * collapses x to ox.
   */
  public static void fitGraph(LayoutGraph graph, double scale, Point offset) {
    double[] boundingBox = getBoundingBox(graph);
    if (boundingBox == null) {
      return;
    }
    double width = boundingBox[1] - boundingBox[0];
    double scaleY = width == 0 ? scale : scale * (boundingBox[3] - boundingBox[2]) / width;

    fitGraph(graph, scale, scaleY, offset);
  }

  /**
   * Writes the current centers into xPos and yPos as doubles for every node, and loadLayout
   * applies them back.
   */
  public static void saveLayout(LayoutGraph graph, NodeMap xPos, NodeMap yPos) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      xPos.setDouble(nc.node(), graph.getCenterX(nc.node()));
      yPos.setDouble(nc.node(), graph.getCenterY(nc.node()));
    }
  }

  public static void loadLayout(LayoutGraph graph, NodeMap xPos, NodeMap yPos) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.setCenter(nc.node(), xPos.getDouble(nc.node()), yPos.getDouble(nc.node()));
    }
  }

  /**
   * Before moving each node to its stored center, adds the squared distance between the old and
   * stored positions. The return value is the sum, not its square root: a node at (0,0) with
   * stored (3,4) contributes 25.
   */
  public static double loadLayoutWithDifference(LayoutGraph graph, NodeMap xPos,
      NodeMap yPos) {
    double dif = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      dif += (graph.getCenterX(n) - xPos.getDouble(n)) * (graph.getCenterX(n) - xPos.getDouble(n));
      dif += (graph.getCenterY(n) - yPos.getDouble(n)) * (graph.getCenterY(n) - yPos.getDouble(n));

      graph.setCenter(nc.node(), xPos.getDouble(nc.node()), yPos.getDouble(nc.node()));

    }
    return dif;
  }

  /**
   * Mirrors the layout across the diagonal by exchanging each center's x and y.
   */
  public static void flipCoordinates(LayoutGraph g) {
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      double xx = g.getCenterX(nc.node());
      double yy = g.getCenterY(nc.node());
      g.setCenter(nc.node(), yy, xx);
    }
  }
  
  
  /**
   * The finally block fits the content, turns painting back on, updates the parallel drawer and
   * fires the post event even when the layout or bend deletion throws. This keeps the pre/post
   * graph events paired. Group nodes are hidden only around the quick layout call, and bends are
   * deleted after they are unhidden.
   */
  public static void doDefaultLayout(Network network){
    CaldeniaWindow window = Mediator.getInstance().getWindow();
    try {
      network.getGraph2D().firePreEvent();
      if (window != null) {
        window.setPaintEnabled(false);
      }
      
      GraphHider hiddenGroups = Helper4GroupNodes.hideGroupNodes(network.getGraph2D());
      DEFAULT_QUICK_LAYOUTER.doLayout(network.getGraph2D());
      Helper4GroupNodes.unhideGroupNodes(hiddenGroups);
      DeleteBends deleteBands = new DeleteBends(false);
      deleteBands.setNetwork(network);
      deleteBands.doTransformation();

    } finally {
      if (window != null) {
        window.doFitContent();
        window.setPaintEnabled(true);
        window.updateParallelDrawer();
      }
      network.getGraph2D().firePostEvent();
    }
  }
  
  public static void doDefaultLayoutPromptMany(Network network){
    // Nodes and edges are counted together. At 200000 or more the user is asked, and any answer
    // other than Yes, including closing the dialog, skips the layout.
    int warnThreshold = 200000;
    if (network.numberOfEdges() + network.numberOfNodes() >= warnThreshold) {
      if (JOptionPane.showConfirmDialog(
          Mediator.getInstance().getWindow(),
          "<html>This network has more than "+warnThreshold+" of elements. <br>Apply the default layout? The layout computation might take a while.",
          "large network",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
        return;
      }
    }
    doDefaultLayout(network);
  }
}
