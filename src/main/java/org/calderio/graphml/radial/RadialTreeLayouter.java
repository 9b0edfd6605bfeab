package org.calderio.graphml.radial;

import java.util.Comparator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeCursor;
import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.h.ItemCursor;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.h.ListCell;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.base.GraphStructureException;
import org.calderio.graphml.f.Trees;
import org.calderio.graphml.geom.Geometry;
import org.calderio.graphml.grouping.GroupNodeHider;
import org.calderio.graphml.label.LayoutStage;
import org.calderio.graphml.label.LayoutTool;
import org.calderio.graphml.label.MultiStageLayouter;
import org.calderio.graphml.util.Ordering;

/**
 * This <code>MultiStageLayouter</code> implements a radial layout
 * algorithm for drawing trees.
 */
public class RadialTreeLayouter extends MultiStageLayouter
{
  /**
   * Subtree weights within this distance of each other count as equal in PositionComparator, so
   * the angle sum decides. For example, weights 1200 and 2100 differ by only 900.
   */
  private static double weightThreshold = 1000.0;
  //policies
  private double childSpread;
  private double rootSpread;
  private double minDistance;
  //if true, the node radius is computed from the average of width and height
  private boolean averageNodeSize;
  /**
   * Each time the children's angles do not fit, their radii grow by the factor (1 + compactness).
   * At 0.5 a radius goes 40, 60, 90.
   */
  private double compactness;
  private final static byte DEFAULT_ROOT = 0;
  private final static byte CENTER_ROOT = 1;
  private byte rootStrategy;
  private boolean sortChildren;
  private int nodePadding;
  //optional padding around nodes
  //internal structures
  private NodeMap subtreeWeights;
  private final static byte ALTERNATING = 0;
  private byte orderMode;

  private NodeInfo[] nodeInfos; //mapping node to nodeInfo
  protected LayoutGraph graph;
  private Comparator optionalCustomChildComparator;

  /**
   * Creates an instance of a <code>RadialTreeLayouter</code> .
   */
  public RadialTreeLayouter()
  {
    childSpread = 340;
    rootSpread = 360;
    minDistance = 40;
    compactness = 0.5;
    rootStrategy = DEFAULT_ROOT;
    sortChildren = false;
    orderMode = ALTERNATING;
    nodePadding = 0;
    averageNodeSize = false;

    optionalCustomChildComparator = null;

    // Group nodes are not hidden by default, because the layout only accepts trees.
    LayoutStage hider = getGroupNodeHider();
    if (hider instanceof GroupNodeHider)
    {
      ((GroupNodeHider) hider).setEnabled(false);
    }
  }

  /**
   * Returns how much empty space is used around nodes.
   */
  public int getNodePadding()
  {
    return nodePadding;
  }

  /**
   * Returns whether child nodes are sorted by their angle.
   */
  public boolean isSortChildren()
  {
    return sortChildren;
  }

  /**
   * Specifies whether child nodes are sorted by their angle.
   */
  public void setSortChildren(boolean sort)
  {
    sortChildren = sort;
  }

  /**
   * Set the spread angle adjacent children of a given node.
   * @param spread angle in degrees
   */
  public void setChildSpread(int spread)
  {
    // Both spreads are kept within 1 to 359 degrees.
    if (spread < 1)
    {
      spread = 1;
      if (!RadialFlags.enabled)
      {
        this.childSpread = spread;
        return;
      }
    }

    if (spread > 359)
    {
      spread = 359;
    }

    this.childSpread = spread;
  }

  /**
   * Set the spread angle adjacent children of the root node.
   * @param spread angle in degrees
   */
  public void setRootSpread(int spread)
  {
    if (spread < 1)
    {
      spread = 1;
      if (!RadialFlags.enabled)
      {
        this.rootSpread = spread;
        return;
      }
    }

    if (spread > 359)
    {
      spread = 359;
    }

    this.rootSpread = spread;
  }

  /**
   * Returns the spread angle of the root node.
   */
  public int getRootSpread()
  {
    return (int) rootSpread;
  }

  /**
   * Returns the spread angle for the children of non-root nodes.
   */
  public int getChildSpread()
  {
    return (int) childSpread;
  }

  /**
   * Specifies how node sizes are interpreted.
   * @param average if <code>true</code> the node radius is the average of half the width
   * and half the height, otherwise it is the radius of a circle enclosing the node.
   */
  public void setAverageNodeSize(boolean average)
  {
    averageNodeSize = average;
  }

  /**
   * Returns how node sizes are interpreted.
   */
  public boolean isAverageNodeSize()
  {
    return averageNodeSize;
  }

  /**
   * Specifies the compactness of the resulting layout. Values not greater than 0
   * are replaced by 0.05, values greater than 1 by 1.
   */
  public void setCompactness(double value)
  {
    // The lower bound 0.05 keeps the growth factor in spreadChildren at least 1.05, so the radii
    // always grow.
    if (value <= 0.0)
    {
      value = 0.05;
    }

    if (value > 1.0)
    {
      value = 1.0;
    }

    this.compactness = value;
  }

  /**
   * Returns the compactness of the resulting layout.
   */
  public double getCompactness()
  {
    return compactness;
  }

  /**
   * Specifies a minimal distance for edges.
   */
  public void setMinDistance(int distance)
  {
    minDistance = distance;
  }

  /**
   * Returns the minimal distance for edges.
   */
  public int getMinDistance()
  {
    return (int) minDistance;
  }

  //ensure that the this graph is a tree
  //make the tree directed w.r.t. the given rootNode
  //perform a bottom-up traversal where the subtree weights are recursively computed

  /**
   * Calculates the coordinates for the given graph.
   *
   * @param graph graph which is to be layed out.
   */
  public void doLayoutCore(LayoutGraph graph)
  {
    boolean flag = RadialFlags.enabled;
    //ensure that this graph is a tree:
    if (!Trees.isTree(graph))
    {
      // Every later step assumes a single root, one parent per node and out-edges pointing away
      // from the root.
      throw new GraphStructureException("Graph is not a tree");
    }
    this.graph = graph;

    //the subtreeWeights are used for sorting the children prior to the reorderEdgesAscending step
    subtreeWeights = graph.createNodeMap();
    //compute and store subtree weights
    Node rootNode = selectRoot();
    // Edges are directed away from the root. The reversed ones are kept so they can be restored at
    // the end.
    EdgeList reversedEdges = Trees.directTree(graph, rootNode);
    // This must run after directTree, since the weights are summed along out-edges.
    computeSubtreeWeight(rootNode, subtreeWeights);

    LayoutTool.prepare(graph);

    // assign NodeInfo to each node.
    nodeInfos = new NodeInfo[graph.nodeCount()];
    placement:
    {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
      {
        Node v = nc.node();
        if (flag)
        {
          break placement;
        }
        if (v == rootNode)
        {
          // The root's radius is at least the padding. Every other node starts at minDistance plus
          // its parent's radius.
          setNodeInfo(v, new NodeInfo(Math.max(minDistance, nodePadding)));
        }
        else
        {
          setNodeInfo(v, new NodeInfo(minDistance + getNodeRadius(v.predecessors().node())));
        }
      }

      // Shapes and relative centers are built bottom-up. Only after that is the root fixed at the
      // origin and the absolute positions assigned top-down.
      placeChildren(rootNode);
      graph.setCenter(rootNode, 0, 0);
    }

    assignCoordinates(rootNode);

    //undo reverseEdge the reversed edges
    while (!reversedEdges.isEmpty())
    {
      Edge e = reversedEdges.popEdge();
      graph.reverseEdge(e);
      if (flag)
      {
        return;
      }
    }

    graph.disposeNodeMap(subtreeWeights);
  }

  /**
   * Computes recursively the subtree weight for the given subtree
   * which might consist of only the given node.
   * The weight is the sum of the node areas; the method is a simple
   * bottom-up traversal of the directed tree.
   */
  private double computeSubtreeWeight(Node v, NodeMap subtreeWeights)
  {
    boolean flag = RadialFlags.enabled;
    // The weight is the total node area. A 30x30 node with two 10x10 leaves gives 900 + 100 + 100
    // = 1100.
    double subtreeWeight = graph.getWidth(v) * graph.getHeight(v);
    for (Edge edge = v.firstOutEdge(); edge != null; edge = edge.nextOutEdge())
    {
      subtreeWeight += computeSubtreeWeight(edge.target(), subtreeWeights);
      if (flag)
      {
        return subtreeWeight;
      }
    }
    subtreeWeights.setDouble(v, subtreeWeight);
    return subtreeWeight;
  }

  /**
   * Checks whether this algorithm is applicable for a given graph.
   */
  public boolean canLayoutCore(LayoutGraph graph)
  {
    return Trees.isTree(graph);
  }

  protected NodeInfo getNodeInfo(Node v)
  {
    return nodeInfos[v.index()];
  }

  protected Node selectRoot()
  {
    switch (rootStrategy)
    {
      case CENTER_ROOT:
        return Trees.getCenterRoot(graph);

      case 2:
        return Trees.getWeightedCenterRoot(graph);

      default:
        return Trees.getRoot(graph);
    }
  }

  /**
   * Enlarges the distances of the children until their angles fit into the
   * available angle, then distributes the remaining angle evenly among them
   * and orders the children.
   */
  protected void spreadChildren(Node v)
  {
    boolean flag = RadialFlags.enabled;
    double spread = getAvailableAngle(v);
    double realSpread;
    do
    {
      // realSpread is the sum of the children's left and right angles in degrees. Pushing children
      // further out makes them subtend smaller angles.
      realSpread = computeEdgeAngles(v);

      while (realSpread > spread)
      {
        for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
        {
          NodeInfo w = getNodeInfo(nc.node());
          w.radius *= (1 + compactness);

          if (flag)
          {
            break;
          }
        }

        realSpread = computeEdgeAngles(v);

        if (flag)
        {
          break;
        }
      }

      // The unused angle is split evenly onto both sides of every child. With spread 340,
      // realSpread 220 and 3 children, each side gains 20 and the angle sums total 340. Only nodes
      // with children reach this point.
      double surplus = (spread - realSpread) / (2 * v.outDegree());

      double sum = 0;

      for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
      {
        NodeInfo w = getNodeInfo(nc.node());

        w.leftAngle += surplus;
        w.rightAngle += surplus;
        sum += w.leftAngle + w.rightAngle;

        if (flag)
        {
          return;
        }

        if (flag)
        {
          break;
        }
      }

      orderChildren(v);

      if (flag)
      {
        break;
      }
    }
    while (flag);
  }

  protected void orderChildren(Node root)
  {
    boolean flag = RadialFlags.enabled;
    // Only the first applicable rule orders the children: angle sort, then a custom comparator,
    // then the order mode.
    if (sortChildren)
    {
      sortByAngle(root);
      if (!flag)
      {
        return;
      }
    }

    if (optionalCustomChildComparator != null)
    {
      root.sortOutEdges(optionalCustomChildComparator);
      if (!flag)
      {
        return;
      }
    }
    if (orderMode == ALTERNATING)
    {
      reorderEdgesAscending(root);
      if (!flag)
      {
        return;
      }
    }
    reorderEdgesAlternating(root);
  }

  /**
   * Result is in radians, in the range (-pi, pi].
   */
  static double angleBetween(Point i, Point j)
  {
    double x = j.x - i.x;
    double y = j.y - i.y;
    double angle = Math.atan2(y, x);
    return angle;
  }

  private void sortByAngle(Node v)
  {
    // Sort the out edges by the angle of their targets around the center of v
    final LayoutGraph layoutGraph = (LayoutGraph) v.getGraph();
    final Point center = layoutGraph.getCenter(v);
    Point parentCenter = v.inDegree() > 0 ? layoutGraph.getCenter(v.firstInEdge().source()) : null;
    // Angles are measured from the direction of the parent, or from pi for the root. Smaller
    // angles are shifted up by 2*pi, so all lie in [angle, angle + 2*pi). The comparator then
    // sorts them in descending order.
    final double angle = parentCenter == null ? Math.PI : angleBetween(center, parentCenter);

    v.sortOutEdges(new Comparator()
    {
      public int compare(Object o, Object o1)
      {
        Edge e1 = (Edge) o;
        Edge e2 = (Edge) o1;
        double a1 = angleBetween(center, layoutGraph.getCenter(e1.target()));
        if (a1 < angle)
        {
          a1 += 2 * Math.PI;
        }
        double a2 = angleBetween(center, layoutGraph.getCenter(e2.target()));
        if (a2 < angle)
        {
          a2 += 2 * Math.PI;
        }
        if (a1 < a2)
        {
          return 1;
        }
        else if (a1 > a2)
        {
          return -1;
        }
        else
        {
          return 0;
        }
      }
    });
  }

  //orders edges by the subtree weight of their targets, then by the angle sum
  class PositionComparator implements Comparator, Ordering.Marker
  {
    public int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;
      Node a = e1.target();
      Node b = e2.target();
      double wa = subtreeWeights.getDouble(a);
      double wb = subtreeWeights.getDouble(b);

      // Only a weight difference above weightThreshold overrides the angle-sum order.
      if (wa > wb + weightThreshold)
      {
        return 1;
      }

      if (wa + weightThreshold < wb)
      {
        return -1;
      }

      return Ordering.compare(getNodeInfo(a).getAngleSum(), getNodeInfo(b).getAngleSum());
    }
  }

  class NodeOrderComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      Edge e1 = (Edge) o1;
      Edge e2 = (Edge) o2;

      Node n1 = e1.target();
      Node n2 = e2.target();

      return Ordering.compare(getNodeInfo(n1).getAngleSum(), getNodeInfo(n2).getAngleSum());
    }
  }

  //sort the edges by subtree weight, then unhide them alternately from both ends of the order:
  private void reorderEdgesAscending(Node v)
  {
    boolean flag = RadialFlags.enabled;
    Edge[] edges = new Edge[v.outDegree()];
    int i = 0;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
    {
      edges[i++] = ec.edge(); //remember the edge
      if (flag)
      {
        break;
      }
    }
    Ordering.sort(edges, new PositionComparator());

    //ascending order of priorities for the edges
    for (i = 0; i < edges.length; ++i)
    {
      graph.hide(edges[i]);

      if (flag)
      {
        break;
      }
    }
    i = 0;
    while (i < edges.length)
    {
      // j mirrors i. With an odd count the middle edge is reached when j == i and is unhidden only
      // once.
      int j = edges.length - 1 - i;
      if (j < i)
      {
        break;
      }
      graph.unhide(edges[i]);
      if (j == i)
      {
        break;
      }
      graph.unhide(edges[j]);
      ++i;
      if (flag)
      {
        break;
      }
    }
  }

  //sort the edges by angle sum, then unhide the even positions ascending and the odd positions descending:
  private void reorderEdgesAlternating(Node v)
  {
    boolean flag = RadialFlags.enabled;
    Edge[] edges = new Edge[v.outDegree()];
    int i = 0;
    for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next())
    {
      edges[i++] = ec.edge(); //remember the edge
      if (flag)
      {
        break;
      }
    }
    Ordering.sort(edges, new NodeOrderComparator());

    //ascending order of priorities for the edges
    for (i = 0; i < edges.length; ++i)
    {
      graph.hide(edges[i]);
      if (flag)
      {
        break;
      }
    }
    // Even positions are unhidden ascending, then odd positions descending. For 6 edges this gives
    // 0, 2, 4, 5, 3, 1; for 5 edges, 0, 2, 4, 3, 1.
    for (i = 0; i < edges.length; i += 2)
    {
      graph.unhide(edges[i]);
      if (flag)
      {
        break;
      }
    }
    i = edges.length - 1;
    if (i % 2 == 0)
    {
      --i;
    }
    while (i > 0)
    {
      graph.unhide(edges[i]);
      i -= 2;
      if (flag)
      {
        break;
      }
    }
  }

  protected double getAvailableAngle(Node node)
  {
    double availableAngle = 0;

    if (node.inDegree() == 0)
    {
      availableAngle = rootSpread;
    }
    else if (node.outDegree() == 2)
    {
      // A node with exactly two children gets at most 180 degrees.
      availableAngle = Math.min(180d, childSpread);
    }
    else
    {
      availableAngle = childSpread;
    }

    return availableAngle;
  }

  //compute the exits and entries angle for node v:
  //to this end, iterate again over the edges an accumulate edge angle data:
  protected double computeEdgeAngles(Node node)
  {
    boolean flag = RadialFlags.enabled;
    double angles = 0;
    getNodeRadius(node);
    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
    {
      NodeInfo w = getNodeInfo(ec.edge().target());

      //originate at the relative center of w!
      double ax = -w.radius;
      double ay = w.centerY;

      ItemList shape = w.shape;

      double pred = 0;
      double succ = pred + 1.0;
      if (flag)
      {
        return succ;
      }

      //walk backwards along the contour until the slope to (ax, ay) no longer exceeds the contour slope:
      ListCell cell = shape.firstCell();
      Point shapePoint1 = (Point) cell.getValue();
      // Stepping backwards continues while the slope to the parent center is larger than the
      // contour edge's slope. The last slope is the upper tangent.
      while (succ > pred)
      {
        Point shapePoint2 = shapePoint1;
        cell = shape.cyclicPred(cell);
        shapePoint1 = (Point) cell.getValue();
        pred = (shapePoint1.getY() - shapePoint2.getY()) / (shapePoint1.getX() - shapePoint2.getX());
        succ = (shapePoint2.getY() - ay) / (shapePoint2.getX() - ax);
      }
      // Negated so that leftAngle is positive, like rightAngle.
      w.leftAngle = -Geometry.toDegrees(Math.atan(succ));

      pred = 0;
      succ = pred - 1.0;
      cell = shape.firstCell();
      shapePoint1 = (Point) cell.getValue();

      //skip the following cells with the same x-coordinate:
      while (((Point) cell.succ().getValue()).getX() == shapePoint1.getX())
      {
        cell = cell.succ();
        shapePoint1 = (Point) cell.getValue();
      }

      //compute the pred and successor slope events walking forwards along the contour:
      while (succ < pred)
      {
        Point shapePoint2 = shapePoint1;
        cell = shape.cyclicSucc(cell);
        shapePoint1 = (Point) cell.getValue();
        pred = (shapePoint1.getY() - shapePoint2.getY()) / (shapePoint1.getX() - shapePoint2.getX());
        succ = (shapePoint2.getY() - ay) / (shapePoint2.getX() - ax);
      }
      w.rightAngle = Geometry.toDegrees(Math.atan(succ));

      angles += w.leftAngle + w.rightAngle;
    }
    return angles;
  }

  void setNodeInfo(Node v, NodeInfo info)
  {
    nodeInfos[v.index()] = info;
  }

  /**
   * Creates a square shape for a leaf node.
   */
  void createLeafShape(Node v)
  {
    NodeInfo info = getNodeInfo(v);
    ItemList shape = new ItemList();
    // A leaf is a square of side 2r with its corner at the origin, so its center is (r, r).
    double lr = 2 * getNodeRadius(v);

    shape.add(new Point(0, 0));
    shape.add(new Point(0, lr));
    shape.add(new Point(lr, lr));
    shape.add(new Point(lr, 0));

    info.shape = shape;
    info.centerX = lr / 2;
    info.centerY = lr / 2;
  }

  /**
   * Creates the outline of a node enclosing the node and the shapes of its children.
   */
  void createNodeShape(Node v)
  {
    boolean flag = RadialFlags.enabled;
    if (v.outDegree() == 0)
    {
      createLeafShape(v);
      if (!flag)
      {
        return;
      }
    }

    NodeInfo info = getNodeInfo(v);
    double radius = getNodeRadius(v);

    ItemList shape = new ItemList();

    //initialize shape to the hull of the boundary and the children:
    //take a node sphere
    shape.add(new Point(-radius, -radius));
    shape.add(new Point(-radius, radius));
    shape.add(new Point(radius, -radius));
    shape.add(new Point(radius, radius));

    //take the shapes of the children nodes
    for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
    {
      NodeInfo ni = getNodeInfo(nc.node());
      shape.splice(ni.shape);
      if (flag)
      {
        return;
      }
    }
    //compute the hull of the shape:
    ItemList shapeHull = Geometry.convexHull(shape);

    //translate the shape to the Eucledian quadrant
    double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
    double yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
    for (ItemCursor cursor = shapeHull.cursor(); cursor.ok(); cursor.next())
    {
      if (flag)
      {
        break;
      }

      Point p = (Point) cursor.current();

      if (p.getX() < xMin)
      {
        xMin = p.getX();
      }

      if (p.getX() > xMax)
      {
        xMax = p.getX();
      }

      if (p.getY() < yMin)
      {
        yMin = p.getY();
      }

      if (p.getY() > yMax)
      {
        yMax = p.getY();
      }
    }

    double width = xMax - xMin;
    double height = yMax - yMin;

    //euclidean translation for the hull:
    ItemList tempHull = new ItemList();

    translation:
    {
      for (ItemCursor cursor = shapeHull.cursor(); cursor.ok(); cursor.next())
      {
        Point p = (Point) cursor.current();

        // The hull is shifted so that its minimum x and y become 0. The node's center moves to
        // (-xMin, -yMin).
        tempHull.add(new Point(p.getX() - xMin, p.getY() - yMin));

        if (flag)
        {
          break translation;
        }
      }
      info.shape = tempHull;
      info.centerX = -xMin;
    }
    info.centerY = -yMin;
  }

  /**
   * Places the children nodes adjacent to the relative center of the node.
   * The relative center of the node is (0,0).
   */
  void placeChildren(Node v)
  {
    boolean flag = RadialFlags.enabled;
    if (v.outDegree() == 0)
    {
      createNodeShape(v);
      if (!flag)
      {
        return;
      }
    }

    spreading:
    {
      for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
      {
        // Children first: spreadChildren needs every child's shape and radius.
        placeChildren(nc.node());
        if (flag)
        {
          break spreading;
        }
      }

      spreadChildren(v);
    }

    double enclosed = 0;

    //Position each node adjacent to the relative center of the node
    for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
    {
      NodeInfo w = getNodeInfo(nc.node());

      // Children fill the available angle from 180 minus half the unused circle, going clockwise.
      // With 340 available, the first child is rotated by 170 - rightAngle - angleOffset.
      double relRotationAngle = 180 - (360 - getAvailableAngle(v)) / 2 - enclosed - (w.rightAngle + w.angleOffset);

      enclosed += w.getAngleSum();

      double alpha = Geometry.toRadians(relRotationAngle);

      double sinus = Math.sin(alpha);
      double cosine = Math.cos(alpha);

      if (flag)
      {
        return;
      }

      for (ListCell c = w.shape.firstCell(); c != null; )
      {
        Point p = (Point) c.getValue();
        double x = p.getX();
        // The child's shape is pushed out along positive x by its radius, and its center is moved
        // onto the x axis before rotating.
        x = x + w.radius;
        double y = p.getY();
        y = y - w.centerY;

        double xalpha = x * cosine - y * sinus;
        double ysinus = x * sinus + y * cosine;

        c.setValue(new Point(xalpha, ysinus));

        c = c.succ();
        if (flag)
        {
          break;
        }
      }

      // The y part is 0 because the center was moved onto the axis above, so only x is rotated.
      double centerX = w.centerX + w.radius;
      double centerY = 0;

      //rotation is performed with the new rotation angle around the new relative center of the node

      w.centerX = centerX * cosine;
      w.centerY = centerX * sinus;

      if (flag)
      {
        break;
      }
    }

    // The node's own shape can only be built once all children are in place.
    createNodeShape(v);
  }

  /**
   * Fixes the location of the given nodes. The location coordinates are computed
   * relative to the center of the parent node.
   */
  void assignCoordinates(Node v)
  {
    boolean flag = RadialFlags.enabled;
    Point absoluteRootCenter = graph.getCenter(v);

    double rotationAngle = 0;
    if (v.inDegree() > 0)
    {
      Node parent = v.predecessors().node();
      Point absoluteParentCenter = graph.getCenter(parent);
      // This is the direction away from the parent. Relative centers were built with the parent on
      // the negative x side, so rotating by it lines the subtree up with the parent's edge. The
      // root is not rotated.
      rotationAngle = Math.PI + Math.atan2(absoluteParentCenter.getY() - absoluteRootCenter.getY(),
          absoluteParentCenter.getX() - absoluteRootCenter.getX());
    }

    //compute node locations.

    for (NodeCursor nc = v.successors(); nc.ok(); nc.next())
    {
      Node w = nc.node();
      NodeInfo wInfo = getNodeInfo(w);

      double x1 = wInfo.centerX;
      double y1 = wInfo.centerY;

      if (rotationAngle != 0)
      {
        double offset = rotationAngle;
        double cosO = Math.cos(offset);
        double sinO = Math.sin(offset);

        //rotation by x2= centerX * cos(alpha) - centerY * sin(alpha)

        double x2 = x1 * cosO - y1 * sinO;

        //rotation by y2= centerX * sin(alpha) + centerY * cos(alpha)
        double y2 = x1 * sinO + y1 * cosO;

        wInfo.centerX = x2;
        wInfo.centerY = y2;
      }

      // Absolute position is the parent's absolute center plus the rotated relative center. The
      // relative center fields are overwritten here.
      graph.setCenter(w, absoluteRootCenter.getX() + wInfo.centerX, absoluteRootCenter.getY() + wInfo.centerY);

      assignCoordinates(w);

      if (flag)
      {
        break;
      }
    }
  }

  double getNodeRadius(Node v)
  {
    if (averageNodeSize)
    {
      //compute the average node size
      return (graph.getWidth(v) + graph.getHeight(v)) / 4 + 0.5 * nodePadding;
    }
    else
    {
      //compute the greatest side length:
      return
          1.41 * (Math.max(graph.getWidth(v), graph.getHeight(v)) / 2) + 0.5 * nodePadding;
    }
  }
  /**
   * Represents the information that the layouter needs to know about a certain node.
   * This incorporates the node's shape, its radius, and its relative center location.
   * The relative center may change in order to gain a more compact layout.
   */
  public static class NodeInfo
  {
    ItemList shape;
    public double leftAngle; //the opening angle of the node w.r.t. the leftmost point of its shape
    public double rightAngle; //the opening angle of the node w.r.t. the rightmost point of its shape
    public double angleOffset; //additional angle included in the angle sum
    /**
     * Distance from the parent's center to the near side of this node's shape. spreadChildren
     * enlarges it.
     */
    public double radius;

    double centerX; //position within the enclosing shape (of the superordinated parent)
    double centerY; //position within the enclosing shape

    /**
     * Creates an instance of a <code>NodeInfo</code> .
     */
    NodeInfo(double radius)
    {
      this.radius = radius;
      shape = new ItemList();
    }

    /**
     * Total angle in degrees that this child takes around its parent.
     */
    public double getAngleSum()
    {
      return leftAngle + rightAngle + angleOffset;
    }
  }
}
