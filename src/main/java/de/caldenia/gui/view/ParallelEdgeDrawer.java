package de.caldenia.gui.view;

import de.caldenia.util.ConfigurationManager;
import de.caldenia.util.ParallelEdgesMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.calderio.graphml.P.EdgeRealizer;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

/**
 * The ParallelEdgeDrawer modifies the network view by placing parallel edges in
 * the view, so that they can be identified as a group. Self-Loops are also
 * taken care of and placed accordingly. Each time the state of the view
 * changes, it has to be redrawn with the redraw() method.
 */

public class ParallelEdgeDrawer {

  /**
   * Static and set to true by every constructor, so creating any drawer re-enables drawing for all
   * drawers.
   */
  private static boolean enabled;

  /**
   * Static as well, and reloaded from configuration by every constructor, replacing a value set
   * through setMultiEdgeDistance.
   */
  private static double multiEdgeDistance;

  private final ParallelEdgesMap parallelEdgesMap;
  private final Graph2DView view;

  /**
   * Sets the distance between the edges.
   * 
   * @return true if the distance has changed
   */
  public static boolean setMultiEdgeDistance(double multiEdgeDistance) {
    // Exact double comparison; setting the same value again returns false.
    if (ParallelEdgeDrawer.multiEdgeDistance != multiEdgeDistance) {
      ParallelEdgeDrawer.multiEdgeDistance = multiEdgeDistance;
      return true;
    } else
      return false;
  }

  /**
   * Returns the distance between the edges.
   */
  public static double getMultiEdgeDistance() {
    return multiEdgeDistance;
  }

  /**
   * Enables or disables the edge drawer.
   */
  public static void setEnabled(boolean enabled) {
    ParallelEdgeDrawer.enabled = enabled;

  }

  /**
   * Returns true if the edge drawer is enabled.
   * 
   * @return true if the edge drawer is enabled
   */
  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Creates a new ParallelEdgeDrawer and enables drawing.
   * 
   * @param parallelEdgesMap map containing all the parallel edges of the
   *          network this drawer draws
   * @param view the view where the edges are drawn on
   */
  public ParallelEdgeDrawer(ParallelEdgesMap parallelEdgesMap, Graph2DView view) {
    enabled = true;
    this.parallelEdgesMap = parallelEdgesMap;
    this.view = view;

    multiEdgeDistance = ConfigurationManager.getConfig().getDouble("general.multiEdgeDistance");
    parallelEdgesMap.setDrawer(this);
  }

  /**
   * Draws a list of edges. They are either loops or parallel edges. Both are
   * treated in different ways.
   * 
   * @param edges the list of edges to be (re-)drawn
   */
  private void drawEdges(List<Edge> edges) {
    // A null or empty list is ignored. The first edge alone decides whether the whole list is
    // treated as loops.
    if (edges == null || edges.isEmpty())
      return;
    else if (edges.get(0).isSelfLoop()) {
      drawLoops(edges);
    } else if (edges.size() == 1) {
      Edge e = edges.get(0);

      // A single edge is not spread. Its ports are only reset to zero, and only if it has no
      // bends.
      if (view.getGraph2D().getRealizer(e).bendCount() == 0) {
        // add this to make sure that changes to existing views are
        // propagated
        view.getGraph2D().getRealizer(e).getSourcePort().setOffsets(0, 0);
        view.getGraph2D().getRealizer(e).getTargetPort().setOffsets(0, 0);
      }
    } else
      drawParallelEdges(edges);
  }

  /**
   * Draws a list of parallel edges. The orientation of the direction of the
   * connecting edge(s) and the direction of the connecting line between the two
   * end nodes of the edges is not taken into account.
   * 
   * @param edges the list of parallel edges to be drawn
   */
  private void drawParallelEdges(List<Edge> edges) {

    // count #(new-style edges)

    int edgeCount = 0;
    for (Edge e : edges) {
      // Only bendless edges are spread; edges with bends keep their ports and do not count towards
      // the spacing.
      if (view.getGraph2D().getRealizer(e).bendCount() == 0) {
        edgeCount++;
      }
    }
    // With zero or one bendless edge nothing changes, which also keeps the division below from
    // reaching zero.
    if (edgeCount <= 1) { // nothing to be done for less than 2 edges
      return;
    }

    // get the local reference node
    Node centralNode = parallelEdgesMap.getReferenceNode(edges);

    // get an assigned non-reference node
    Node outerNode = edges.get(0).opposite(centralNode);

    // calculate the direction of the orientation line between centralNode and
    // outerNode
    double deltaX = view.getGraph2D().getCenterX(centralNode)
        - view.getGraph2D().getCenterX(outerNode);
    // Deltas are central minus outer, so the angle gives the direction from the outer node to the
    // central node.
    double deltaY = view.getGraph2D().getCenterY(centralNode)
        - view.getGraph2D().getCenterY(outerNode);

    // calculate the angle alpha of the direction according to the cases (delta X
    // >, =, < 0 and delta Y >= 0 or < 0)
    double alpha = 0;

    // The cases make (sin alpha, cos alpha) the unit vector of (deltaX, deltaY): deltaX 3, deltaY
    // 4 gives sin 0.6, cos 0.8. Coinciding centres fall into the first case, with alpha 0.
    if (deltaX == 0 && deltaY >= 0) {
      alpha = 0;
    }

    if (deltaX == 0 && deltaY < 0) {
      alpha = Math.PI;
    }

    if (deltaX > 0 && deltaY >= 0) {
      alpha = Math.PI / 2 - Math.atan(deltaY / deltaX);
    }

    if (deltaX > 0 && deltaY < 0) {
      alpha = Math.PI / 2 + Math.atan(-deltaY / deltaX);
    }

    if (deltaX < 0 && deltaY >= 0) {
      alpha = 3 * Math.PI / 2 + Math.atan(deltaY / -deltaX);
    }

    if (deltaX < 0 && deltaY < 0) {
      alpha = 3 * Math.PI / 2 - Math.atan(-deltaY / -deltaX);
    }

    // A quarter turn makes the direction perpendicular to the centre line: (0.6, 0.8) becomes
    // (0.8, -0.6), so the edges spread sideways.
    alpha = alpha + Math.PI / 2;

    // calculate the intersections of the orientation line (with direction alpha)
    // with both end nodes
    double bounds1 = Math.sqrt(Math.pow(Math.sin(alpha)
        * view.getGraph2D().getRealizer(centralNode).getWidth(), 2)
        + Math.pow(Math.cos(alpha)
            * view.getGraph2D().getRealizer(centralNode).getHeight(), 2));
    // The node width is scaled by the x part and the height by the y part. A horizontal spread
    // across a 30 by 20 node gives 30.
    double bounds2 = Math.sqrt(Math.pow(Math.sin(alpha)
        * view.getGraph2D().getRealizer(outerNode).getWidth(), 2)
        + Math.pow(Math.cos(alpha)
            * view.getGraph2D().getRealizer(outerNode).getHeight(), 2));

    // take the lesser of the two intersections and apply a factor for
    // the distance between the edges so as not to touch the nodes
    double bounds = Math.min(bounds1, bounds2) * 0.9;

    // Don't space out more edges than #Edges * multiEdgeDistance.
    if (bounds > multiEdgeDistance * edgeCount)
      bounds = multiEdgeDistance * edgeCount;

    double i = 0;
    // Example: 3 edges with bounds 20 give factor 10 and offsets -10, 0, 10. The cap of distance
    // times count makes the real gap distance*n/(n-1), so 10 with 3 edges gives 15.
    double factor = bounds / (edgeCount - 1);

    for (Edge e : edges) {
      if (view.getGraph2D().getRealizer(e).bendCount() == 0) {

        // Offsets run from -bounds/2 to +bounds/2 in list order, centred on the line between the
        // nodes.
        double portOffset = (-bounds / 2 + i * factor);
        if (enabled) {
          // Source and target get the same offset, so each edge stays parallel to the centre line.
          view.getGraph2D().getRealizer(e).getSourcePort()
              .setOffsets(portOffset * Math.sin(alpha), portOffset * Math.cos(alpha));

          view.getGraph2D().getRealizer(e).getTargetPort()
              .setOffsets(portOffset * Math.sin(alpha), portOffset * Math.cos(alpha));
        } else {
          view.getGraph2D().getRealizer(e).getSourcePort().setOffsets(0, 0);
          view.getGraph2D().getRealizer(e).getTargetPort().setOffsets(0, 0);
        }
        i++;
      }
    }
  }

  /**
   * Draws a list of self-loops. The edges are aligned along the center of the
   * attached nodes and arranged vertically.
   * 
   * @param list the list of loops to be drawn along the center of the attached
   *          node
   */

  private void drawLoops(List<Edge> list) {
    // Height and centre are read once, from the first edge's node, and every loop in the list is
    // placed against them.
    Edge edge = list.get(0);

    double height = view.getGraph2D().getRealizer(edge.source()).getHeight();
    // Despite its name, this holds the node's centre x, which is used as the x of each loop bend.
    double width = view.getGraph2D().getRealizer(edge.source()).getCenterX();

    double top = view.getGraph2D().getRealizer(edge.source()).getCenterY();

    int nr = list.size();
    double interval = multiEdgeDistance;
    double startX = -(nr - 1) * interval / 2;

    double j = 0;
    double factor = 0.0;
    double portOffset = 0.0;
    for (Edge e : list) {
      EdgeRealizer er = view.getGraph2D().getRealizer(e);
      portOffset = 0.0;

      // update X of loop start/end anchor
      if (nr * interval < height * 0.8) {
        // Spacing stays fixed at interval only while nr times interval is under 80% of the node
        // height.
        er.getSourcePort().setOffsetX(startX + 3d / 2 * interval + j * interval);
        er.getTargetPort().setOffsetX(startX + 3d / 2 * interval + j * interval);

        factor = interval;
      } else {
        // adjust each anchor point corresponding to the number of loops
        portOffset = height * 0.35;
        // Otherwise the anchors are squeezed into 70% of the height: height 40 with 5 loops gives
        // factor 7.
        factor = height * 0.7 / Math.max(nr - 1, 1);
        er.getSourcePort().setOffsetX(-portOffset + factor + j * factor);

        er.getTargetPort().setOffsetX(-portOffset + factor + j * factor);
      }

      // calculate vertical offset for bend
      double topDelta = height * 1.4 + j * factor;

      // create bend if not already present
      if (er.bendCount() == 0) {
        // A loop gets one bend at most here, and only when it has none.
        er.appendBend(0, 0);
      }

      // move bend relative to current node position
      if (er.bendCount() == 1) {
        // Only loops with exactly one bend are positioned, and only they advance j. Each such
        // loop's bend sits 1.4 node heights plus j*factor above the node centre.
        er.getBend(0).setPosition(width, top - topDelta);
        j++;
      }
    }
  }

  private static final Logger logger = Logger.getLogger(ParallelEdgeDrawer.class);

  /**
   * Redraws all parallel edges on the given view.
   */
  public void redraw() {
    logger.trace("redrawing links");
    // When disabled, a full redraw resets every offset and loop bend instead of drawing.
    if (!enabled) {
      disableParallelDraw();
      return;
    }
    for (List<Edge> el : parallelEdgesMap.getEdgeLists()) {
      drawEdges(el);
    }
    // The views are refreshed once after all lists, not once per list.
    view.getGraph2D().updateViews();
  }

  /**
   * Sets the port offset of all edges in the associated network to zero so that
   * no edge links are shown in parallel.
   */
  public void disableParallelDraw() {
    Edge e = null;
    for (List<Edge> edges : parallelEdgesMap.getEdgeLists()) {
      for (Iterator<Edge> iter = edges.iterator(); iter.hasNext();) {
        e = iter.next();
        EdgeRealizer er = view.getGraph2D().getRealizer(e);
        er.getSourcePort().setOffsets(0, 0);
        er.getTargetPort().setOffsets(0, 0);
        // Removes a loop bend only when it is the single bend, matching what drawLoops adds.
        if (e.isSelfLoop() && er.bendCount() == 1) {
          er.removeBend(er.getBend(0));
        }
      }
    }
    view.getGraph2D().updateViews();
  }

  /**
   * Updates all edges between the two given nodes.
   * 
   * @param n1 update all edges that have n1 as source or target node
   * @param n2 update only those edges that have n2 as the respectively other
   *          node
   */
  public void redraw(Node n1, Node n2) {
    // Partial redraws do nothing when disabled and never refresh the views themselves.
    if (!enabled) {
      return;
    }
    drawEdges(parallelEdgesMap.getEdgeList(n1, n2));
  }

  /**
   * Redraws all edges of the given node.
   * 
   * @param node the node of which the edges are redrawn
   */
  public void redraw(Node node) {
    if (!enabled) {
      return;
    }
    for (List<Edge> el : parallelEdgesMap.getEdgeLists(node)) {
      drawEdges(el);
    }
  }

  /**
   * Redraws all edges of the nodes that are currently covered by the given cursor
   * position.
   * 
   * @param cursor the node cursor which covers all nodes that need updating
   */
  public void redraw(NodeCursor cursor) {
    if (!enabled) {
      return;
    }
    Map<List<Edge>, List<Edge>> drawnEdgeListsMap = new HashMap<List<Edge>, List<Edge>>();
    while (cursor.ok()) {
      for (List<Edge> el : parallelEdgesMap.getEdgeLists(cursor.node())) {

        // One list can belong to several covered nodes; putIfAbsent lets each one be drawn only
        // once. HashMap compares lists by their contents, so lists with equal contents count as
        // one.
        if (drawnEdgeListsMap.putIfAbsent(el, el) == null) {
          drawEdges(el);
        }

      }
      cursor.next();
    }
  }
}
