/*
 * Lays out a layered graph in which each node's level is the integer value of the weight
 * attribute. Nodes are grouped by level, each level is sorted with PosComparator over the "pos"
 * attribute, and each edge is recorded as an upper or lower neighbor link between adjacent levels.
 * HorCordAssignment turns these groups and links into a horizontal coordinate per node for the
 * chosen Orientation. Without radial mode, nodes sit at (coordinate, level) with straight edges.
 * In radial mode the coordinate becomes an angle and the level a radius, edges get interpolated
 * bends, optional background circles are added, and nodes and bends are scaled to the view width.
 */
package de.caldenia.visualization.mapping.radial;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.gui.realizer.CaldeniaPolyLineEdgeRealizer;
import de.caldenia.gui.realizer.CaldeniaSplineEdgeRealizer;
import de.caldenia.util.LayoutUtils;
import de.caldenia.visualization.mapping.NodeVisualization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.routing.ViewItem;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Bend;
import org.calderio.graphml.P.BendCursor;
import org.calderio.graphml.P.LineType;

@SuppressWarnings({"unchecked", "rawtypes"})
public class RadialLevelVisualization implements NodeVisualization {

  public static final String FEATURE_ID = "layoutAlgo.radial_level";

  protected Network network;
  // Index is the level number; levels[i] holds the nodes whose weight is i, and levels with no
  // node stay null.
  protected List<Node>[] levels;
  protected int maxLevel;
  // Indexed by Node.index(); each list holds the adjacent nodes whose level is one smaller, sorted
  // by pos, while lower_neighbors holds those one level larger.
  protected List<Node>[] upper_neighbors;
  protected List<Node>[] lower_neighbors;
  private Orientation orientation;
  // radialEnabled chooses the polar layout over the straight one; backgroundEnabled is only read
  // in polar mode.
  private boolean radialEnabled, backgroundEnabled;
  private boolean updateEnabled = true;
  private AttributeInterface<Node> weight;

  public static enum Orientation {
    MEDIAN, UPPERLEFT, UPPERRIGHT, LOWERLEFT, LOWERRIGHT;
  }

  // Defaults to median orientation with both radial drawing and background circles on.
  public RadialLevelVisualization() {
    this(Orientation.MEDIAN, true, true);
  }

  public RadialLevelVisualization(Orientation orientation, boolean radialEnabled, boolean backgroundEnabled) {
    this.orientation = orientation;
    this.radialEnabled = radialEnabled;
    this.backgroundEnabled = backgroundEnabled;
  }

  // An ordinary instance method that sets the same fields as the three-argument constructor and
  // also turns updates back on.
  public void main(Orientation orientation, boolean radialEnabled, boolean backgroundEnabled) {
    this.updateEnabled = true;
    this.orientation = orientation;
    this.radialEnabled = radialEnabled;
    this.backgroundEnabled = backgroundEnabled;
  }

  @Override
  public void setNetwork(Network network) {
    this.network = network;
  }

  @Override
  public void setWeight(AttributeInterface<Node> weight) {
    this.weight = weight;
  }

  @Override
  public String getName() {
    return "Radial Layers";
  }

  @Override
  public String getLevel() {
    return "Level.Prominence";
  }

  @Override
  public String getProperty() {
    return "Property.RadialLayers";
  }

  @Override
  public void doLayout() {
    final Graph2D graph = network.getGraph2D();
    final Graph2DView view = graph.getCurrentView();

    // Nothing is changed unless both "level" and "pos" node attributes exist, although the levels
    // themselves are read from weight.
    if (!network.getNodeAttributeManager().isAttribute("level") || !network.getNodeAttributeManager().isAttribute("pos")) {
      return;
    }

    // Used only to order nodes through PosComparator and as input to HorCordAssignment.
    @SuppressWarnings("rawtypes")
    AttributeInterface pos = (AttributeInterface) network.getNodeAttributeManager().getAttribute("pos");

    // clear the view's selection
    for (ViewItem cur : view.getSelectionItems()) {
      view.unselect(cur);
    }

    // initialize levels of network and create position comparator
    maxLevel = -1;
    NodeCursor nds = graph.nodes();
    while (nds.ok()) {
      if (weight.getInt(nds.node()) > maxLevel)
        maxLevel = weight.getInt(nds.node());
      nds.next();
    }
    levels = new ArrayList[maxLevel + 1];
    // Sized by nodeCount and indexed by Node.index(), so node indices are expected to run from 0
    // to nodeCount-1.
    upper_neighbors = new ArrayList[graph.nodeCount()];
    lower_neighbors = new ArrayList[graph.nodeCount()];
    nds = graph.nodes();
    while (nds.ok()) {
      upper_neighbors[nds.node().index()] = new ArrayList<Node>();
      lower_neighbors[nds.node().index()] = new ArrayList<Node>();
      int level = weight.getInt(nds.node());
      if (levels[level] == null)
        levels[level] = new ArrayList<Node>();
      levels[level].add(nds.node());
      nds.next();
    }
    PosComparator comppos = new PosComparator(pos);
    // Level 0 is not sorted; only levels 1 to maxLevel are ordered by pos.
    for (int i = 1; i <= maxLevel; i++)
      Collections.sort(levels[i], comppos);

    // build up and compute neighborhoods
    EdgeCursor cur = graph.edges();
    while (cur.ok()) {
      Node source = network.getSource(cur.edge());
      Node target = network.getTarget(cur.edge());
      // Edge direction does not matter: for a source on level 3 and a target on level 2, the
      // target joins the source's upper list and the source joins the target's lower list.
      if (weight.getInt(source) == weight.getInt(target) + 1) {
        upper_neighbors[source.index()].add(target);
        lower_neighbors[target.index()].add(source);
      } else if (weight.getInt(source) + 1 == weight.getInt(target)) {
        upper_neighbors[target.index()].add(source);
        lower_neighbors[source.index()].add(target);
      } else {
        // An edge that spans zero or two or more levels ends the layout here, before any node is
        // moved.
        System.out.println(" ERROR: given graph is no proper layered graph");
        return;
      }

      cur.next();
    }
    nds = graph.nodes();
    while (nds.ok()) {
      // Ordered neighborhoods are what HorCordAssignment receives alongside the sorted levels.
      Collections.sort(upper_neighbors[nds.node().index()], comppos);
      Collections.sort(lower_neighbors[nds.node().index()], comppos);
      nds.next();
    }

    HorCordAssignment hcs = new HorCordAssignment(this.network, levels, weight, pos, upper_neighbors, lower_neighbors);
    double[] hor_cord = hcs.getXPositions(this.orientation);

    // The radius of a node is its level number; in straight mode the same value is used as the y
    // coordinate.
    double[] radii = new double[graph.nodeCount()];
    nds = graph.nodes();
    while (nds.ok()) {
      radii[nds.node().index()] = weight.getInt(nds.node());
      nds.next();
    }

    // reset edge realizers and write layout to graph
    if (!radialEnabled) {
      Node[] array = graph.getNodeArray();
      int degree0noderadius = 0;
      nds = graph.nodes();
      while (nds.ok()) {
        int index = nds.node().index();
        graph.setCenter(array[index], hor_cord[index], radii[index]);
        nds.next();
      }
      EdgeCursor edges = graph.edges();
      while (edges.ok()) {
        int target = edges.edge().target().index();

        // Each edge gets a new straight polyline realizer, replacing any earlier bends or spline.
        CaldeniaPolyLineEdgeRealizer polyEdgeRealizer = new CaldeniaPolyLineEdgeRealizer();
        polyEdgeRealizer.clearBends();
        polyEdgeRealizer.setLineType(LineType.STRAIGHT);
        graph.setRealizer(edges.edge(), polyEdgeRealizer);
        edges.next();
      }
      LayoutUtils.fitGraph(graph, view.getSize().width, new Point(0, 0));
      Mediator.getInstance().getWindow().doFitContent();

    } else {

      Node centralNode = null;
      double max = 0;
      // remove central node if necessary
      boolean removeCentralNode = false;
      // A single node on level 1 becomes the center: all radii drop by one, it is put at radius 0
      // and coordinate 0, and levels shift down. With levels 1 to 4 this leaves rings at radii 1
      // to 3 and maxLevel 3.
      if (levels[1].size() == 1) {
        removeCentralNode = true;
        centralNode = levels[1].get(0);
        nds = graph.nodes();
        while (nds.ok()) {
          radii[nds.node().index()] -= 1;
          nds.next();
        }
        hor_cord[centralNode.index()] = 0;
        radii[centralNode.index()] = 0;
        for (int i = 1; i < maxLevel; i++)
          levels[i] = levels[i + 1];
        levels[maxLevel] = new ArrayList<Node>();
        maxLevel--;
      }
      // max is the widest coordinate span of any ring plus 1/i, and it is used as the full circle.
      // The 1/i term keeps a ring's first and last nodes apart. For example, a span of 4 on ring 2
      // gives 4.5, so one coordinate unit is 2π/4.5 radians.
      for (int i = 1; i <= maxLevel; i++) {
        double u_bound = Double.MIN_VALUE;
        double o_bound = Double.MAX_VALUE;
        for (Node node: levels[i]) {
          if (hor_cord[node.index()] < o_bound)
            o_bound = hor_cord[node.index()];
          if (hor_cord[node.index()] > u_bound)
            u_bound = hor_cord[node.index()];
        }
        if (u_bound - o_bound + ((double) 1 / i) > max)
          max = u_bound - o_bound + ((double) 1 / i);
      }

      double[] x = new double[graph.nodeCount()];
      double[] y = new double[graph.nodeCount()];

      int degree0noderadius = 0;
      Node[] array = graph.getNodeArray();
      nds = graph.nodes();
      while (nds.ok()) {
        int index = nds.node().index();
        // For coordinate 2.25 with max 4.5 the angle is π, so the node lands at (-radius, 0).
        x[index] = radii[index] * Math.cos(2 * Math.PI / max * hor_cord[index]);
        y[index] = radii[index] * Math.sin(2 * Math.PI / max * hor_cord[index]);
        graph.setCenter(array[index], x[index], y[index]);
        nds.next();
      }

      EdgeCursor edges = graph.edges();
      while (edges.ok()) {
        int source = edges.edge().source().index();
        int target = edges.edge().target().index();

        // Edges touching the removed center node are drawn straight, while all others are bent
        // along the rings.
        if (removeCentralNode && ((edges.edge().source() == centralNode) || (edges.edge().target() == centralNode))) {
          CaldeniaPolyLineEdgeRealizer polyEdgeRealizer = new CaldeniaPolyLineEdgeRealizer();
          polyEdgeRealizer.clearBends();
          polyEdgeRealizer.setLineType(LineType.STRAIGHT);
          graph.setRealizer(edges.edge(), polyEdgeRealizer);
        } else {
          CaldeniaSplineEdgeRealizer splineEdgeRealizer = new CaldeniaSplineEdgeRealizer();
          splineEdgeRealizer.clearBends();
          splineEdgeRealizer.setLineType(LineType.STRAIGHT);
          // The loop yields bends at d = 0.2, 0.4, 0.6 and 0.8. Coordinate and radius are
          // interpolated before the polar mapping, so source (0, r 1) to target (1, r 2) gives a
          // first bend at coordinate 0.2, radius 1.2.
          for (double d = 0.2; d < 1; d += 0.2) {
            double tx = (1 - d) * hor_cord[source] + d * hor_cord[target];
            double tr = (1 - d) * radii[source] + d * radii[target];
            splineEdgeRealizer.appendBend(tr * Math.cos(2 * Math.PI / max * tx), tr * Math.sin(2 * Math.PI / max * tx));
          }
          graph.setRealizer(edges.edge(), splineEdgeRealizer);
        }
        edges.next();
      }

      //set background circles
      if (backgroundEnabled) {
        // The layout center is the origin. The formulas predict where the origin and the point at
        // y = 1 land after fitGraph scales to the view width, so 2*(yy-yx) is the diameter of the
        // radius-1 ring in view units.
        double xCenter = 0;
        double yCenter = 0;
        double[] containingRect = LayoutUtils.getBoundingBox(graph);
        double minView = view.getSize().width;
        double maxView = minView * (containingRect[3] - containingRect[2]) / (containingRect[1] - containingRect[0]);
        double length = containingRect[1] - containingRect[0];
        double width = containingRect[3] - containingRect[2];
        double xx = minView * (xCenter - containingRect[0]) / length;
        double yx = maxView * (yCenter - containingRect[2]) / width;
        double yy = maxView * (1 - containingRect[2]) / width;
        int depth = maxLevel;
        CircleDrawable drawable = new CircleDrawable(xx, yx, 2 * (yy - yx), depth);
        view.addBackgroundDrawable(drawable);
      }
      // Taken before fitGraph so that bends are scaled from the same pre-fit box as the nodes.
      double[] containingRect = LayoutUtils.getBoundingBox(graph);
      LayoutUtils.fitGraph(graph, view.getSize().width, new Point(0, 0));
      fitGraphBends(graph, view.getSize().width, new Point(0, 0), containingRect);

    }
  }

  public boolean isUpdateEnabled() {
    return updateEnabled;
  }

  public void setUpdateEnabled(boolean enabled) {
    this.updateEnabled = enabled;
  }
  // Maps each bend linearly from the box onto a width of size starting at the translation, with
  // the height keeping the box's aspect ratio. For a box x range of 0 to 10 and size 500, a bend
  // at x = 5 goes to 250.
  private void fitGraphBends(Graph2D graph, double size, Point translation, double[] containingRect) {
    if (containingRect == null)
      return;
    double midx = 0.0;
    double midy = 0.0;

    double maxViewSize = size * (containingRect[3] - containingRect[2]) / (containingRect[1] - containingRect[0]);

    if (translation != null) {
      midx += translation.getX();
      midy += translation.getY();
    }

    double length = containingRect[1] - containingRect[0];
    // A box with no extent on an axis collapses that axis onto the translation instead of dividing
    // by zero.
    if (length == 0) {
      length = 1;
      size = 0;
    }

    double width = containingRect[3] - containingRect[2];
    if (width == 0) {
      width = 1;
      maxViewSize = 0;
    }

    BendCursor bends = graph.bends();
    while (bends.ok()) {
      Bend bend = bends.bend();

      double x = bend.getX();
      double y = bend.getY();

      // Scaling x
      double tempX = midx + size * (x - containingRect[0]) / length;
      // Scaling y
      double tempY = midy + maxViewSize * (y - containingRect[2]) / width;

      bend.setPosition(tempX, tempY);
      bends.next();
    }
  }

}
