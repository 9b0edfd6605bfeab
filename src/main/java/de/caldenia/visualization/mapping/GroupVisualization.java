package de.caldenia.visualization.mapping;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.base.Mediator;
import de.caldenia.base.Network;
import de.caldenia.base.NetworkChangeEvent;
import de.caldenia.base.NetworkChangeListener;
import de.caldenia.base.NetworkGroup;
import de.caldenia.util.UniformWeightMapFactory;
import de.caldenia.visualization.mapping.radial.BBCircularSequencer;
import de.caldenia.visualization.mapping.radial.CircularLayoutGraph;
import de.caldenia.visualization.mapping.radial.RadialCoordinatesVisualization;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.N.AnimationPoint;
import org.calderio.graphml.P.AnimationRepaintManager;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;
import org.calderio.graphml.P.RealizerAnimationFactory;
import org.calderio.graphml.g.AnimationFactory;
import org.calderio.graphml.g.ConcurrentAnimation;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.GraphEvent;
import org.calderio.graphml.h.GraphListener;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.i.Point;

/**
 * The algorithm places the nodes of a selected group in a circle at the center, and the other nodes around this
 * circle.
 *
 */
public class GroupVisualization implements NetworkChangeListener, NodeVisualization, GraphListener {

  /** a private class for saving the last executed visualization data. */
  private static class LastVisualizationData {

    /**
     * The outer ring layout, reused while the graph stays unchanged and a group background is
     * still shown.
     */
    private final List<Node> centerGrouplayout;
    private final HashMap<Node, Double> outerAngles;
    private final HashMap<Node, Point> outerCoords;

    public LastVisualizationData(List<Node> centerGrouplayout, HashMap<Node, Double> outerAngles, HashMap<Node, Point> outerCoords) {
      super();
      this.centerGrouplayout = centerGrouplayout;
      this.outerAngles = outerAngles;
      this.outerCoords = outerCoords;
    }

    public List<Node> getCenterGrouplayout() {
      return centerGrouplayout;
    }

    public HashMap<Node, Double> getOuterAngles() {
      return outerAngles;
    }

    public HashMap<Node, Point> getOuterCoords() {
      return outerCoords;
    }

  }

  // The mediator is needed to get the current bundle and his group
  private final Mediator mediator = Mediator.getInstance();

  private Network net;

  // data
  private NetworkGroup subGroup;

  // computed
  private HashMap<Node, Double> angles; // outer nodes
  private HashMap<Node, Double> innerAngles;
  private HashMap<Node, Point> outerCoords;
  private HashMap<Node, Point> innerCoords;
  private Point2D center;
  private double oRadius;
  private double iRadius;

  // needed for checking whether the last displayed group has to be reverted
  private ArrayList<Node> lastGroup;
  /**
   * Every inner group shown so far. ArrayList equality is by content, so a repeated group is kept
   * once. Each layout animates all of them back to their outer positions.
   */
  private final HashSet<ArrayList<Node>> allLastGroups;

  // data of the last visualization, reused while it is valid
  private LastVisualizationData lastData;

  // needed for setting inner angles
  private int firstIndex;
  private Node firstNode;
  private Node lastNode;

  // to discard the stored visualization data after graph changes
  private int graphEventPreCount;
  private boolean graphEventPostActionNeeded;

  /**
   * Registers with the mediator at construction, so graph listeners get attached to networks
   * created afterwards.
   */
  public GroupVisualization() {
    mediator.addNetworkChangeListener(this);
    lastGroup = new ArrayList<Node>();
    allLastGroups = new HashSet<ArrayList<Node>>();
    graphEventPreCount = 0;
    graphEventPostActionNeeded = false;
  }

  @Override
  public void setNetwork(Network n) {
    this.net = n;
  }

  @Override
  public void setWeight(AttributeInterface<Node> weight) {
  }

  /**
   * Sets the group which nodes will be displayed in the center-circle.
   */
  public void setGroup(NetworkGroup group) {
    this.subGroup = group;
  }

  /**
   * Needs setNetwork first. Without a group the inner radius is 0 and no node moves inward. A
   * 600x400 view gives an outer radius of 200 - 80 = 120.
   */
  @Override
  public void doLayout() {

    Graph2D g = net.getGraph2D();
    Graph2DView view = g.getCurrentView();

    // update center aligned graph
    Rectangle rect = view.getVisibleRect();

    center = view.getCenter(); // the center of the view
    oRadius = Math.min(rect.height / 2., rect.width / 2.) - 80; // the radius of the outer-circle
    iRadius = subGroup == null ? 0 : computeInnerRadius(subGroup.getNodeCount()); // the radius of the center-circle

    BackgroundDrawable bg = mediator.getBundle(net).getVisualizationBGDrawable();

    // When the cache is valid and the current background is a group background, the cached outer
    // layout is reused without placing nodes again. Otherwise a new crossing-reduced order is
    // computed and placed.
    List<Node> outerGroup = null;

    // visualize outer nodes; case with last data and group background drawable -> just revert
    if ((lastData != null) && (bg instanceof GroupBackgroundDrawable)) {
      outerGroup = lastData.getCenterGrouplayout();
      angles = lastData.getOuterAngles();
      outerCoords = lastData.getOuterCoords();
    } else {
      List<Node> layout = reduceCrossing(net); // sets the start point for the Greedy algorithm
      outerGroup = layout;
      angles = getOuterNodeAngles(layout, g.nodeCount());
      outerCoords = computeNewCoords(layout, center, oRadius, true);
      lastData = new LastVisualizationData(layout, angles, outerCoords);
      placeNodes(g, layout, outerCoords);
      view.updateView();
    }

    // to compute the inner coordinates we find first the inner angles
    ArrayList<Node> innerGroup;
    if (subGroup != null) {
      innerGroup = new ArrayList<Node>(subGroup.getNodes());
      computeInnerNodesAngles(innerGroup); // sets the innerAngles
      innerCoords = computeNewCoords(innerGroup, center, iRadius, false);
    } else {
      innerGroup = new ArrayList<Node>();
    }

    // clear the current selection
    setSelection(lastGroup, false);

    // animate the new group and the change to a new background drawable
    play(view, innerGroup);

    // select the new group to be displayed
    setSelection(innerGroup, true);

    // paint a background drawable that paints two circles around the selected node group
    paintBackground(view);
    view.updateView();

    // save the group for future comparisons
    lastGroup = innerGroup;

    // add the last nodes to the list of nodes to be reverted
    allLastGroups.add(lastGroup);
  }

  /** computes the radius of the inner group */
  private double computeInnerRadius(int n) {
    // The factor is the group's share of all nodes plus 0.2, capped at 0.5. A group of 10 among
    // 100 nodes gives 0.3 times the outer radius.
    double factor = n / (double) net.getGraph2D().nodeCount() + .2; // scaled factor of the number of nodes
    return oRadius * Math.min(factor, .5);
  }

  /**
   * Paints a background drawable with the subgroup name marking the the inner and outer circles
   * @param view
   */
  private void paintBackground(Graph2DView view) {
    String bgName = "Group Visualization";
    net.addVisualizationBGDrawable(new GroupBackgroundDrawable(bgName, view.getCenter(), (int) oRadius, (int) iRadius), true);
  }

  /**
   * computes the inner node angles, with the constraint to place them as spread as possible.
   */
  private void computeInnerNodesAngles(List<Node> group) {
    // Every node of the group needs an outer angle. Fewer than three nodes keep their outer
    // angles.
    innerAngles = new HashMap<Node, Double>();
    if (group.size() < 3) {
      for (Node node : group)
        innerAngles.put(node, angles.get(node));
      return;
    }
    List<Node> groupOrdered = new ArrayList<Node>(group);
    Collections.sort(groupOrdered, new Comparator<Node>() {

      @Override
      public int compare(Node o1, Node o2) {
        if (angles.get(o1) > angles.get(o2)) {
          return 1;
        }
        if (angles.get(o1) < angles.get(o2)) {
          return -1;
        }
        return 0;
      }
    });
    // Sets firstIndex, firstNode and lastNode, which the spreading below depends on.
    double maxDiff = computeMaxAngle(groupOrdered);
    // if the biggest gap is below pi/3, keep the outer angles
    if (maxDiff < Math.PI / 3) {
      for (Node node : group) {
        innerAngles.put(node, angles.get(node));
      }
      return;
    }
    // otherwise space the nodes on the freeAngles
    double diff = (2 * Math.PI - maxDiff) / (group.size() - 1.);
    // The free arc outside the largest gap is split evenly. Four nodes with a largest gap of pi
    // get steps of pi/3. Starting from firstNode's angle, the next nodes in angle order are placed
    // one step apart, so lastNode's entry may be overwritten.
    innerAngles.put(firstNode, angles.get(firstNode));
    innerAngles.put(lastNode, angles.get(lastNode));
    for (int i = 1; i < group.size(); i++) {
      innerAngles.put(groupOrdered.get((firstIndex + 1) % group.size()), angles.get(firstNode) + i * diff);
      firstIndex++;
    }
  }

  /** finds the biggest neighbour angles difference amongst the nodes in the list */
  private double computeMaxAngle(List<Node> group) {
    // Checks each neighbour gap in angle order and the wrap-around gap from the last node back to
    // the first. For angles 0, pi/2 and pi the wrap gap pi is the largest, which sets firstIndex
    // to 0. A list of at least two nodes is needed for the modulo.
    double maxDiff = Double.MIN_VALUE;
    for (int i = 0; i < group.size(); i++) {
      Node node1 = null;
      Node node2 = null;
      double diff = 0;
      if (i < group.size() - 1) {
        node1 = group.get(i);
        node2 = group.get(i + 1);
        diff = angles.get(node2) - angles.get(node1);
      } else {
        node1 = group.get(0);
        node2 = group.get(i);
        diff = (2 * Math.PI) - angles.get(node2) + angles.get(node1);
      }
      if (maxDiff < diff) {
        firstIndex = i % (group.size() - 1);
        firstNode = node1;
        lastNode = node2;
        maxDiff = diff;
      }
    }
    return maxDiff;
  }

  /**
   * animates the transition from other nodes to the new selected group
   * @param view
   */
  private void play(Graph2DView view, ArrayList<Node> innerGroup) {
    // Moves all earlier groups back to their outer coordinates and the current group to its inner
    // coordinates, over 1000 ms in one animation.
    Graph2D graph2D = view.getGraph2D();
    int duration = 1000;
    RealizerAnimationFactory ani = new RealizerAnimationFactory(new AnimationRepaintManager(view));
    ConcurrentAnimation animations = AnimationFactory.createConcurrentAnimation();

    createAnimations(animations, allLastGroups, outerCoords, graph2D, duration, ani);
    createAnimations(animations, innerGroup, innerCoords, graph2D, duration, ani);
    ani.getPlayer().animate(animations);
  }

  /** animates the transition of an arbitrary node list */
  private void createAnimations(ConcurrentAnimation animations, ArrayList<Node> group, HashMap<Node, Point> newCoords, Graph2D graph2D, long duration, RealizerAnimationFactory ani) {
    // Stops at the first node without target coordinates, so the nodes after it in the list are
    // not animated.
    for (Node node : group) {
      Point coords = newCoords.get(node);
      if (coords == null) {
        break;
      }
      AnimationPoint target = AnimationPoint.create(coords.getX(), coords.getY()); // transform to OY points
      animations.addAnimation(AnimationFactory.createEasedAnimation(ani.move(graph2D.getRealizer(node), target, RealizerAnimationFactory.KEEP_FINAL_STATE, duration)));
    }
  }

  private void createAnimations(ConcurrentAnimation animations, HashSet<ArrayList<Node>> allLastGroups, HashMap<Node, Point> newCoords, Graph2D graph2D, long duration, RealizerAnimationFactory ani) {
    for (ArrayList<Node> group : allLastGroups) {
      for (Node node : group) {
        Point coords = newCoords.get(node);
        if (coords == null) {
          break;
        }
        AnimationPoint target = AnimationPoint.create(coords.getX(), coords.getY()); // transform to OY points
        animations.addAnimation(AnimationFactory.createEasedAnimation(ani.move(graph2D.getRealizer(node), target, RealizerAnimationFactory.KEEP_FINAL_STATE, duration)));
      }
    }
  }

  /**
   * Place the nodes in order to minimize the crossing metrics
   * @param net
   */
  private List<Node> reduceCrossing(Network net) {
    // dummy way to get the uniform weights
    new CircularLayoutGraph(this.net).setEdgeWeight(UniformWeightMapFactory.getUniformEdgeMap(this.net.getEdgeAttributeManager()).getDataMap());
    // Takes the circular node order from the sequencer, using uniform edge weights.
    BBCircularSequencer s = new BBCircularSequencer();
    s.setNetwork(net);
    s.setEdgeWeight(new RadialCoordinatesVisualization.UnconfirmedEdgeWeightWrapper(UniformWeightMapFactory.getUniformEdgeMap(this.net.getEdgeAttributeManager())));
    s.doLayout();
    return s.getLayout();
  }

  /**
   * places the nodes in the new selected layout
   * @param g
   * @param layout
   * @param map
   */
  private void placeNodes(Graph2D g, List<Node> layout, HashMap<Node, Point> map) {
    for (Node node : layout) {
      g.setCenter(node, map.get(node));
    }
  }

  /** computes the new coordinates for each node of {@code group} in parameter */
  private HashMap<Node, Point> computeNewCoords(List<Node> group, Point2D center, double radius, boolean fromOuterAngles) {
    // The sine is negated because screen y grows downward, so increasing angles run
    // counterclockwise on screen.
    HashMap<Node, Point> newCoords = new HashMap<Node, Point>();
    for (Node node : group) {
      // find the angle of the node
      double angle = fromOuterAngles ? angles.get(node) : innerAngles.get(node);
      // project it on the circumference
      double x = Math.cos(angle) * radius + center.getX();
      // flip y axis
      double y = -Math.sin(angle) * radius + center.getY();
      newCoords.put(node, new Point(x, y));
    }
    return newCoords;
  }

  /** Computes the outer node angles. The angles increase by a constant factor following the circle circumference */
  private HashMap<Node, Double> getOuterNodeAngles(List<Node> optimalSequence, int graphSize) {
    HashMap<Node, Double> layout = new HashMap<Node, Double>();
    double stopPI = Math.PI / 4;
    // The step is 2*pi/N, capped at pi/4. With 100 nodes it is about 0.063 rad. With 4 nodes the
    // cap leaves them on 0 to 3*pi/4 rather than a full circle. With N = 0 the step becomes pi/4.
    double factorPI = Math.min((2 * Math.PI) / graphSize * 1., stopPI); // a percentage of the maximum distance between the nodes
    int i = 0;
    for (Node node : optimalSequence) {
      layout.put(node, factorPI * i);
      i++;
    }
    return layout;
  }

  @Override
  public String getLevel() {
    return "Level.Group";
  }

  @Override
  public String getName() {
    return "Center Group";
  }

  @Override
  public String getProperty() {
    return "Property.CenterGroup";
  }

  @Override
  public void onNetworkChangeEvent(NetworkChangeEvent nce) {
    if ((nce.getType() == NetworkChangeEvent.EventType.CREATION) && (nce.getNewNetwork() != null)) {
      nce.getNewNetwork().getGraph2D().addGraphListener(this);
    }
    if (nce.getType() == NetworkChangeEvent.EventType.DISPOSAL) {
      nce.getOldNetwork().getGraph2D().removeGraphListener(this);
    }
  }

  /**
   * Codes 12 and 13 raise and lower a nesting count. Codes 0, 3 and 6 only mark the cache as
   * stale.
   */
  @Override
  public void onGraphEvent(GraphEvent e) {
    switch (e.getType()) {
      case GraphEvent.NODE_CREATION:
      case GraphEvent.POST_NODE_REMOVAL:
      case GraphEvent.NODE_REINSERTION:
        // do lazy update
        graphEventPostActionNeeded = true;
        break;
      case GraphEvent.PRE_EVENT:
        graphEventPreCount++;
        break;
      case GraphEvent.POST_EVENT:
        graphEventPreCount--;
        break;
      default:
    }
    // The cached layout is dropped once the count is back to zero, so a bracketed batch of changes
    // discards it only once.
    if (graphEventPreCount == 0 && graphEventPostActionNeeded) {
      lastData = null;
      graphEventPostActionNeeded = false;
    }
  }

  /**
   * With selected false, the group is ignored and every selected edge and node is cleared. With
   * true, the group's incident edges and their opposite nodes are selected.
   */
  private void setSelection(List<Node> group, boolean selected) {
    this.net.getSelectionManager().firePreEvent();
    try {
      Graph2D g = this.net.getGraph2D();
      if (selected) {
        for (Node node : group) {
          EdgeCursor ec = node.edges();
          while (ec.ok()) {
            g.setSelected(ec.edge(), true);
            g.setSelected(ec.edge().opposite(node), true);
            ec.next();
          }
        }
        // Runs after the edge loop so group nodes reached as neighbours of other group nodes end
        // up deselected.
        for (Node node : group) {
          g.setSelected(node, false);
        }
      } else {
        EdgeCursor ec = g.selectedEdges();
        while (ec.ok()) {
          g.setSelected(ec.edge(), false);
          ec.next();
        }
        NodeCursor nc = g.selectedNodes();
        while (nc.ok()) {
          g.setSelected(nc.node(), false);
          nc.next();
        }
      }
    } finally {
      this.net.getSelectionManager().firePostEvent();
    }
  }

}
