package org.calderio.graphml.circular;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.util.Ordering;
import org.calderio.graphml.sequencer.NodeSequencer;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.geom.Geometry;
import org.calderio.graphml.label.LayoutTool;
import org.calderio.graphml.label.MultiStageLayouter;

/**
 * Arranges all nodes along a circle.
 * The order of the nodes is given by a {@link NodeSequencer}.
 */
public class CircularLayouter extends MultiStageLayouter 
{
  LayoutGraph graph;
  //radius of the circle
  double radius;
  //minimal free space between nodes along the circle
  int nodeDistance;
  //true by default
  boolean sorted;
  /**
	 * the radius actually used for the last layout
	 */
  private double computedRadius;
  private double minRadius;

  double maxNodeSize;
  private double[] nodeSizes;
  double totalSize;

  boolean centered = false;
  private double angleOffset = 0;
  private boolean customSequencer = false;
  private NodeSequencer fixedSequencer;
  private NodeSequencer sequencer;

	private double startAngle = 0;

  public static boolean stopFlag;
	
	public void setStartAngle(double startAngle)
	{
		this.startAngle = startAngle;
	}
	
  void setAngleOffset(double angleOffset) {
    this.angleOffset = angleOffset;
  }

  /**
	 * Sets whether the nodes are ordered by their angle around
	 * the center of their bounding box.
	 * @param centered if true the nodes are ordered by their angle
	 *                 around the center of their bounding box
	 */
  public void setCentered(boolean centered)
  {
    this.centered = centered;
    // Drops the cached sequencer, so the next getSequencer builds the kind that matches the new
    // setting.
    sequencer = null;
  }

  /**
	 * Constructs an instance of this class with the following default settings:
	 * radius: 200
	 * Node distance: 30
	 * isSorted: true
	 */
  public CircularLayouter()
  {
    radius = 200;
    nodeDistance= 30;
    sorted = true;
    minRadius = 5;
  }

  /**
	 * Sets the minimal distance between nodes
	 * @param distance the distance
	 */
  public void setNodeDistance(int distance)
  {
    nodeDistance = distance;
  }

  /**
	 * Returns the minimal distance between nodes
	 * @return the distance
	 */
  public int getNodeDistance()
  {
    return nodeDistance;
  }

  /**
	 * Sets the radius of the circle along which the nodes should
	 * be placed
	 * @param radius the radius
	 */
  public void setRadius(double radius)
  {
    if(radius < 0) radius = 0;
    this.radius = radius;
  }

  /**
	 * Returns the value of the radius used to place the nodes
	 * @return the radius
	 */
  public double getRadius()
  {
    return radius;
  }

  /**
	 * Specifies whether the space each node takes along the perimeter
	 * of the circle depends on its size.
	 * <p>
	 * In this case the radius that was set is not used. The radius is
	 * computed by summarizing the sizes (width or height) of all nodes,
	 * using {@link #setNodeDistance(int)} as minimal distance between
	 * adjacent nodes, and dividing {@link #totalSize} by 2*PI (circumcircle).
	 * The radius is at least the size of the largest node.
	 * @param sorted
	 */
  public void setSorted(boolean sorted)
  {
    this.sorted = sorted;
  }

  /**
	 * Determines whether the node sizes are used to place the nodes along the perimeter of the circle
	 * @return true if the node sizes are used
	 */
  public boolean isSorted()
  {
    return sorted;
  }

  /**
   * Returns the sequencer used to order the nodes along the circle.
   * If the layouter is centered, an {@link AngleSequencer} is used,
   * otherwise an instance of {@link DefaultNodeSequencer}.
   * @return the sequencer
   */
  public NodeSequencer getSequencer()
  {
    if(customSequencer)
      return fixedSequencer;
    if(sequencer==null) {
      if(centered) {
        sequencer = new AngleSequencer();
        if(!stopFlag)return sequencer;
      }
      sequencer = new DefaultNodeSequencer();
    }
    return sequencer;
  }

  public boolean canLayoutCore(LayoutGraph graph)
  {
    return true;
  }

  /**
   * This method places the nodes of the graph along the perimeter of the circle
   * @param graph the graph used for the layout step
   */
  public void doLayoutCore(LayoutGraph graph)
  {
    // Kept so placeOnCircle and nodeSize can read positions and sizes of this graph.
    this.graph = graph;
    LayoutTool.prepareGraph(graph);

    NodeSequencer sequencer = getSequencer();
    if(!customSequencer && centered) {
      // Bounding box of the current node positions; read before any node is moved, so nodes are
      // ordered by where they already are.
      Rectangle2D bounds = LayoutTool.getBoundingBox(graph, graph.nodes());
      ((AngleSequencer)sequencer).setCenter( new Point(bounds.getCenterX(), bounds.getCenterY()));
    }
    // This order decides the order of nodes around the circle.
    NodeCursor nodeList = sequencer.orderNodes(graph);
    if(this.isSorted()) {
      computeNodeSizes(nodeList);
      // Keeps the radius floor above zero for tiny or empty nodes; minRadius is 5 by default.
      if(maxNodeSize < minRadius) maxNodeSize = minRadius;
      computedRadius = layoutOnCircle(nodeList, maxNodeSize);
      if(!stopFlag) return;
    }
    // Equal spacing on the set radius, used when node sizes are ignored.
    computedRadius = radius;
    placeOnCircle(nodeList, 0);
  }

  /**
	 * <code>layoutOnCircle</code> places the nodes on a circle whose circumference
	 * is the sum of the node sizes, giving each node an arc according to {@link #nodeSize}.
	 * @return the radius used
	 */
  double layoutOnCircle(NodeCursor nodes, double minRadius)
  {

    boolean interrupted = stopFlag;
    double alpha;

    int numNodes;
    double r;
    double a;
    double x, y;
    Node node;

    numNodes = nodes.size();
    double PI2 = 2 * Math.PI;
    alpha = Geometry.toRadians(360.0 / numNodes);

    // Recomputes the sizes and resets maxNodeSize; the caller has already passed its clamped value
    // as the floor.
    computeNodeSizes(nodes);
    double width = totalSize/numNodes;
    r = totalSize / PI2;
    if(r < minRadius) r = minRadius;

    nodes.toFirst();
    a = startAngle;
    if(nodeSizes.length > 0) {
      // Moves back half of the first arc, so the first node's center lands exactly on startAngle.
      a -= alpha /width * nodeSizes[0]/2;
    }

    int i = 0;
    for(; i < numNodes; i++) {
      double step = alpha / width * nodeSizes[i];
      // Half the arc before the node and half after it, so each center sits in the middle of its
      // own arc.
      a += step / 2;

      x = r * Math.cos(a);
      y = r * Math.sin(a);

      a += step / 2;
      if(interrupted) return a;

      node = nodes.node();
      graph.setCenter(node, x, y);
      nodes.next();

      if(interrupted) break;
    }
    return r;
  }

  /**
   * This method places the nodes at equidistant positions along
   * the perimeter of the circle with the set radius, beginning at the start angle.
   * @param nodes the sequence of nodes
   * @param offset not used
   */
  void placeOnCircle(NodeCursor nodes, double offset)
  {
    boolean interrupted = stopFlag;
    double alpha;
    int numNodes;
    double a;
    double x, y;
    Node node;

    // Each node gets an equal angle of 2*PI / n, whatever its size.
    numNodes = nodes.size();
    alpha = Geometry.toRadians(360.0 / numNodes);

    a = startAngle;
    nodes.toFirst();
    while(nodes.ok()) {
      x = radius * Math.cos(a);
      y = radius * Math.sin(a);

      node = nodes.node();
      // Allows use before doLayoutCore has set the graph; the graph is then taken from the first
      // node.
      if(graph == null)
        graph = (LayoutGraph)node.getGraph();
      graph.setCenter(node, x, y);
      a += alpha;
      nodes.next();

      if(interrupted) return;
    }
  }

  /**
   * Returns the size of the node. The default implementation
   * uses the maximum of width and height
   * @param node the node
   * @return the size
   */
  double nodeSize(Node node)
  {
    double w, h;
    w = graph.getWidth(node);
    h = graph.getHeight(node);
    return w > h ? w : h;
  }

  /**
   * Computes the size of every node plus the node distance, the total
   * of these sizes and the largest node size.
   * @param nodes the sequence of nodes of the graph
   */
  void computeNodeSizes(NodeCursor nodes)
  {
    boolean interrupted = stopFlag;
    double sz;
    int i;

    totalSize = 0.0;
    nodeSizes = new double[nodes.size()];
    maxNodeSize = 0;
    nodes.toFirst();
    for(i = 0; i < nodeSizes.length; i++) {
      sz = nodeSize(nodes.node());
      // Adds nodeDistance to every node, so adjacent nodes keep about that much free arc between
      // them.
      nodeSizes[i] = sz + nodeDistance;
      maxNodeSize = Math.max(maxNodeSize, sz);
      totalSize += nodeSizes[i];

      nodes.next();
      if(interrupted) return;
    }
  }

  static double getAngleOffset(CircularLayouter layouter) {
    return layouter.angleOffset;
  }

  class AngleSequencer implements NodeSequencer
  {

    private Point center = new Point();

    public Point getCenter()
    {
      return center;
    }

    public void setCenter(Point center)
    {
      this.center = center;
    }

    /**
     * Sorts a copy of the node list by ascending angle around center, measured after subtracting
     * angleOffset. The graph's own node order is not changed. Any input that is not a LayoutGraph
     * is rejected.
     */
    public NodeCursor orderNodes(Graph input)
    {
      boolean interrupted = stopFlag;
      if( ! (input instanceof LayoutGraph))
        throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
      else {
        LayoutGraph graph = (LayoutGraph) input;
        NodeList sortedNodes = new NodeList(graph.nodes());
        NodeMap angles = graph.createNodeMap();
        double cx = center.getX();
        double cy = center.getY();

        for(NodeCursor pos = graph.nodes(); pos.ok(); ) {
          Node node = pos.node();
          double a = Math.atan2(graph.getCenterY(node)-cy,
                                graph.getCenterX(node)-cx);
          angles.setDouble(node, CircularUtil.normalizeAngle(a -
              CircularLayouter.getAngleOffset(CircularLayouter.this)));
          pos.next();
          if(interrupted) break;
        }
        if(!interrupted) {
          sortedNodes.sort( Ordering.createDoubleComparator(angles) );
          graph.disposeNodeMap(angles);
        }
        return sortedNodes.nodes();
      }
    }
  }

}
