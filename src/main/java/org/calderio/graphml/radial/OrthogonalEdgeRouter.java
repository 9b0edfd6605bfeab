/*
 * Lays out one node of a tree together with its already placed children, then routes the
 * parent-to-child edges orthogonally. layoutNode reads each child's shape through getSubtreeShape,
 * so children must be laid out before their parent. It moves the parent shape and the child shapes
 * to opposite sides of a zero line, packs the children in a row or column, offsets the parent
 * according to routingStyle, and merges everything into one shape. routeEdge then writes bend
 * points for each out edge, and addPortPoints adds connector points toward the node's own parent.
 * The spacings and the three byte settings are shared by every step, along with the graph
 * inherited from the superclass.
 */
package org.calderio.graphml.radial;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import org.calderio.graphml.geom.BorderLine;
import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.label.PortData;
import org.calderio.graphml.util.Ordering;

public class OrthogonalEdgeRouter extends AbstractSubtreePlacer
    implements Cloneable
{
  /**
   * Full gap between stacked children when the children form a column; half of it separates the
   * shapes from the zero line, and a half or quarter of it offsets port points.
   */
  private double verticalSpacing;
  private double horizontalSpacing;
  /**
   * Values 0 and 2 split parent and children along y and lay children out in a row; every other
   * value splits along x and stacks children in a column. It also selects the case list in
   * addPortPoints and the side chosen in computeXOffset and computeYOffset.
   */
  private byte routingDirection = 0;
  /**
   * Chooses where the parent goes relative to the children's extent; styles 6 and 7 also shift the
   * parent across the split axis.
   */
  private byte routingStyle = 1;
  /**
   * Value 1 bends edges on the zero line, 2 gives a single corner, 3 leaves edges and port points
   * untouched, and any other value writes no bends.
   */
  private byte orientation = 1;
  /**
   * The flag given to CenterComparator picks the axis and not the sort direction: true compares
   * target center y, false compares center x.
   */
  private static final Comparator verticalComparator = new CenterComparator(true);
  private static final Comparator horizontalComparator = new CenterComparator(false);

  public OrthogonalEdgeRouter()
  {
    // Defaults are direction 0, centered style 2, orientation 1 and spacings of 40; these override
    // the field initialisers.
    this((byte) 0, (byte) 2, (byte) 1, 40.0D, 40.0D);
  }

  public OrthogonalEdgeRouter(byte routingDirection, byte routingStyle, byte orientation, double verticalSpacing, double horizontalSpacing)
  {
    this.routingDirection = routingDirection;
    this.routingStyle = routingStyle;
    this.orientation = orientation;

    this.verticalSpacing = verticalSpacing;
    this.horizontalSpacing = horizontalSpacing;
  }

  /**
   * Returns the node's shape merged with all child shapes and the routed edges. A node with no out
   * edges skips straight to the port points for its in edge.
   */
  protected TreeLayouter.SubtreeShape layoutNode(Node node, byte portSide)
  {
    // retrieve layout implementation of node
    NodeLayout nodeLayout = this.graph.getNodeLayout(node);

    // retrieve route of this node
    TreeLayouter.SubtreeShape route = createNodeShape(node);

    if (node.outDegree() != 0)
    {
      TreeLayouter.SubtreeShape childrenShape = null;

      // Read before the perpendicular shift below; that shift only changes y here, so the x extent
      // used by the style switch still matches the route.
      Rectangle2D bounds = route.getBounds();

      if ((this.routingDirection == 2) ||
        (this.routingDirection == 0))
      {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;

        // A border line at coordinate 0 spanning the whole axis; parent and children are measured
        // against it.
        BorderLine bounds2 = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);

        // For direction 0 the parent takes the formula used for children under direction 2, and
        // the reverse, so the two directions put the parent on opposite sides of the zero line.
        boolean both = this.routingDirection == 0;
        BorderLine secondRowBounds = null;

        double secondX = 0.0D;
        int index = 0;
        // Index of the middle child: 5 children give 2; 4 children give 1, and indices 1 and 2 are
        // then averaged.
        int secondNode = node.outDegree() % 2 == 1 ? (node.outDegree() - 1) / 2 : node.outDegree() / 2 - 1;

        boolean sameCount = node.outDegree() % 2 == 0;
        if (both)
          route.move(0.0D, route.getBorderLine(2).distanceTo(bounds2) - this.verticalSpacing * 0.5D);
        else {
          route.move(0.0D, -bounds2.distanceTo(route.getBorderLine(0)) + this.verticalSpacing * 0.5D);
        }

        // Starting at the node's center y keeps the center inside the range even if every source
        // point lies above or below it.
        double minY = graph.getCenterY(node);
        double maxY = minY;

        Edge edge = node.firstOutEdge();
        while (edge != null) {
          // The shape was placed earlier in the child's own frame; every move here shifts it in
          // place.
          TreeLayouter.SubtreeShape childRoute = getSubtreeShape(edge.target());

          Point sourcePoint = this.graph.getSourcePointAbs(edge);

          if (minY > sourcePoint.getY()) {
            minY = sourcePoint.getY();
          }
          if (maxY < sourcePoint.getY()) {
            maxY = sourcePoint.getY();
          }

          if (both) {
            childRoute.move(0.0D, -bounds2.distanceTo(childRoute.getBorderLine(0)) + this.verticalSpacing * 0.5D);
          } else {
            childRoute.move(0.0D, childRoute.getBorderLine(2).distanceTo(bounds2) - this.verticalSpacing * 0.5D);
          }

          // Adds a vertical segment from the child's connector to the zero line, where routeEdge
          // with orientation 1 puts the horizontal bend.
          childRoute.addLineSegment(childRoute.getConnectorX(), childRoute.getConnectorY(), childRoute.getConnectorX(), 0.0D);

          // The first child sets the running right border; each later child is pushed so its
          // border 3 keeps horizontalSpacing from the merged border 1, which puts children in
          // out-edge order.
          if (secondRowBounds == null) {
            secondRowBounds = childRoute.getBorderLine(1);
          } else {
            childRoute.move(-secondRowBounds.distanceTo(childRoute.getBorderLine(3)) + this.horizontalSpacing, 0.0D);
            secondRowBounds.mergeWith(childRoute.getBorderLine(1));
          }

          minX = Math.min(minX, childRoute.getConnectorX());
          maxX = Math.max(maxX, childRoute.getConnectorX());

          if (childrenShape == null) {
            childrenShape = childRoute;
          } else {
            childrenShape.mergeWith(childRoute);
          }

          // connector of the middle child, or the mean of both middle children for an even count
          if (sameCount) {
            if ((index == secondNode) || (index == secondNode + 1)) {
              if (index == secondNode)
                secondX = childRoute.getConnectorX();
              else {
                secondX = (secondX + childRoute.getConnectorX()) * 0.5D;
              }
            }
          }
          else if (index == secondNode) {
            secondX = childRoute.getConnectorX();
          }

          // Drops the edge's old bends; routeEdge writes fresh ones after every shape has its
          // final position.
          clearEdgePoints(null, childRoute, edge);

          edge = edge.nextOutEdge();

          index++;
        }

        double offsetX;
        double offsetY = 0.0D;

        // Example: children span x 0 to 200, parent bounds x 0 to 60, spacing 40. Style 2 moves
        // the parent by 100 - 30 = 70 to center it; style 0 moves it by 0 - 60 - 40 = -100, so its
        // right edge ends 40 left of the children.
        switch (this.routingStyle)
        {
        case 0:
          offsetX = childrenShape.getMinX() - bounds.getMaxX() - this.horizontalSpacing;
          break;
        case 7:
          offsetX = childrenShape.getMinX() - bounds.getMaxX() - this.horizontalSpacing;
          // Adds a y shift that brings the chosen source coordinate to zero; see computeYOffset.
          offsetY = computeYOffset(graph.getCenterY(node), minY, maxY);
          break;
        case 1:
          offsetX = childrenShape.getMinX() - bounds.getX();
          break;
        case 6:
          offsetX = childrenShape.getMaxX() - bounds.getMinX() + this.horizontalSpacing;
          offsetY = computeYOffset(graph.getCenterY(node), minY, maxY);
          break;
        case 3:
          // Centers the parent over the middle child's connector, or over the mean of the two
          // middle connectors.
          offsetX = secondX - bounds.getCenterX();
          break;
        case 5:
          offsetX = childrenShape.getMaxX() - bounds.getMinX() + this.horizontalSpacing;
          break;
        case 4:
          offsetX = childrenShape.getMaxX() - bounds.getMaxX();
          break;
        case 2:
        default:
          offsetX = (childrenShape.getMaxX() + childrenShape.getMinX()) * 0.5D - bounds.getCenterX();
        }

        route.move(offsetX, offsetY);

        // Parent and children are now in one frame, so the merged shape describes the whole
        // subtree.
        route.mergeWith(childrenShape);
      }
      else
      {
        BorderLine bounds2 = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0D);

        // The x-axis mirror of the branch above: direction 1 takes the place of direction 0, the
        // zero line is vertical, and children stack top to bottom with verticalSpacing gaps.
        boolean both = this.routingDirection == 1;
        BorderLine secondRowBounds = null;

        double secondY = 0.0D;
        int index = 0;
        int secondNode = node.outDegree() % 2 == 1 ? (node.outDegree() - 1) / 2 : node.outDegree() / 2 - 1;

        boolean sameCount = node.outDegree() % 2 == 0;
        if (both)
          route.move(-bounds2.distanceTo(route.getBorderLine(3)) + this.horizontalSpacing * 0.5D, 0.0D);
        else {
          route.move(route.getBorderLine(1).distanceTo(bounds2) - this.horizontalSpacing * 0.5D, 0.0D);
        }

        double minX = graph.getCenterX(node);
        double maxX = minX;

        Edge edge = node.firstOutEdge();
        while (edge != null) {
          TreeLayouter.SubtreeShape childRoute = getSubtreeShape(edge.target());

          Point sourcePoint = this.graph.getSourcePointAbs(edge);

          if (minX > sourcePoint.getX()) {
            minX = sourcePoint.getX();
          }
          if (maxX < sourcePoint.getX()) {
            maxX = sourcePoint.getX();
          }

          if (both) {
            childRoute.move(childRoute.getBorderLine(1).distanceTo(bounds2) - this.horizontalSpacing * 0.5D, 0.0D);
          } else {
            childRoute.move(-bounds2.distanceTo(childRoute.getBorderLine(3)) + this.horizontalSpacing * 0.5D, 0.0D);
          }

          // Horizontal segment from the child's connector to the zero line x = 0.
          childRoute.addLineSegment(childRoute.getConnectorX(), childRoute.getConnectorY(), 0.0D, childRoute.getConnectorY());

          if (secondRowBounds == null) {
            secondRowBounds = childRoute.getBorderLine(2);
          } else {
            // Each later child is pushed down so its border 0 keeps verticalSpacing from the
            // merged border 2.
            childRoute.move(0.0D, -secondRowBounds.distanceTo(childRoute.getBorderLine(0)) + this.verticalSpacing);
            secondRowBounds.mergeWith(childRoute.getBorderLine(2));
          }

          if (childrenShape == null) {
            childrenShape = childRoute;
          } else {
            childrenShape.mergeWith(childRoute);
          }

          // connector of the middle child, or the mean of both middle children for an even count
          if (sameCount) {
            if ((index == secondNode) || (index == secondNode + 1)) {
              if (index == secondNode)
                secondY = childRoute.getConnectorY();
              else {
                secondY = (secondY + childRoute.getConnectorY()) * 0.5D;
              }
            }
          }
          else if (index == secondNode) {
            secondY = childRoute.getConnectorY();
          }

          clearEdgePoints(null, childRoute, edge);

          edge = edge.nextOutEdge();

          index++;
        }

        double offsetX = 0.0D;
        double offsetY;

        switch (this.routingStyle)
        {
        case 0:
          offsetY = childrenShape.getMinY() - bounds.getMaxY() - this.verticalSpacing;
          break;
        case 7:
          offsetY = childrenShape.getMinY() - bounds.getMaxY() - this.verticalSpacing;
          // Style 7 shifts the parent in x by the value from computeXOffset.
          offsetX = computeXOffset(graph.getCenterX(node), minX, maxX);
          break;
        case 1:
          offsetY = childrenShape.getMinY() - bounds.getY();
          break;
        case 6:
          offsetY = childrenShape.getMaxY() - bounds.getMinY() + this.verticalSpacing;
          offsetX = computeXOffset(graph.getCenterX(node), minX, maxX);
          break;
        case 3:
          offsetY = secondY - bounds.getCenterY();
          break;
        case 5:
          offsetY = childrenShape.getMaxY() - bounds.getMinY() + this.verticalSpacing;
          break;
        case 4:
          offsetY = childrenShape.getMaxY() - bounds.getMaxY();
          break;
        case 2:
        default:
          offsetY = (childrenShape.getMaxY() + childrenShape.getMinY()) * 0.5D - bounds.getCenterY();
        }

        route.move(offsetX, offsetY);

        route.mergeWith(childrenShape);
      }

      // Routing runs only after both shapes are final. routeEdge writes each edge's bend points
      // into the graph's edge layout before addEdgeSegments is handed the same graph and edge.
      Edge edge = node.firstOutEdge();

      while (edge != null) {
        routeEdge(nodeLayout, getSubtreeShape(edge.target()), edge);

        route.addEdgeSegments(this.graph, edge);

        edge = edge.nextOutEdge();
      }
    }

    //// add routing of edge to parent, if exists
    if (node.firstInEdge() != null) {
      // Only the first in edge is used, so the node is treated as having at most one parent.
      EdgeLayout parentEdgeLayout = this.graph.getEdgeLayout(node.firstInEdge());

      addPortPoints(this.graph, node, nodeLayout, route, node.firstInEdge(), parentEdgeLayout, portSide);
    }

    return route;
  }

  /**
   * With orientation 1 it returns -center. Otherwise direction 0 gives -max and direction 2 gives
   * -min; any other direction also gives -center. Example: center 50, min 20, max 80 under
   * direction 0 returns -80, so a point at y 80 lands on zero.
   */
  private double computeYOffset(double center, double min, double max)
  {
    if (1 == this.orientation) {
      return -center;
    }
    switch (this.routingDirection)
    {
    case 0:
      return -max;
    case 2:
      return -min;
    }

    return -center;
  }

  /**
   * Mirror of computeYOffset along x, where direction 1 picks -min and direction 3 picks -max.
   */
  private double computeXOffset(double center, double min, double max)
  {
    if (1 == this.orientation) {
      return -center;
    }
    switch (this.routingDirection)
    {
    case 1:
      return -min;
    case 3:
      return -max;
    }

    return -center;
  }

  /**
   * Appends connector points that lead from the node's port around the subtree, then closes the
   * connector. Within each portSide case the port checks run in order and the first match wins, so
   * an east port in a case that tests no east gets no points.
   */
  protected void addPortPoints(LayoutGraph graph, Node node, NodeLayout nodeLayout, TreeLayouter.SubtreeShape route, Edge edge, EdgeLayout edgeLayout, byte portSide)
  {
    // no port points for the port sides -2 and -1
    if ((portSide == -2) || (portSide == -1)) {
      // This return skips finishConnector as well; getPortSide yields -2 when orientation is 3.
      return;
    }

    // retrieve port constraint of edge
    PortData port = PortData.getPortConstraint(graph, edge);
    if (port == null) {
      // An edge without a port constraint is handled as one built from 0.
      port = PortData.create((byte) 0);
    }

    // retrieve bounds of node
    double x1 = nodeLayout.getX();
    double y1 = nodeLayout.getY();
    double x2 = x1 + nodeLayout.getWidth();
    double y2 = y1 + nodeLayout.getHeight();

    // Half spacings clear the node or route; quarter spacings give a tighter step, as in 40
    // becoming 10.
    double verticalSpacing = this.verticalSpacing * 0.5D;
    double horizontalSpacing = this.horizontalSpacing * 0.5D;

    double verticalSpacing2 = this.verticalSpacing * 0.25D;
    double horizontalSpacing2 = this.horizontalSpacing * 0.25D;

    // An unlisted routingDirection adds no points and only reaches finishConnector.
    switch (this.routingDirection)
    {
    case 1:
      switch (portSide)
      {
      case 1:
        if (port.isNorth()) {
          // Example: node top y1 = 100 and verticalSpacing 40 give a point at y 80 above the
          // current connector x.
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing);
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing2, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
        break;
      case 0:
      case 3:
        if (port.isEast()) {
          route.addConnectorPoint(route.getMaxX() + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing);
          route.addConnectorPoint(route.getMaxX() + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing2, route.getConnectorY());
        }
        // Only side 3 continues past the port points: two more points half a spacing above the
        // whole route, first at the connector x and then at the route's left edge.
        if (portSide != 3) break;
        route.addConnectorPoint(route.getConnectorX(), route.getMinY() - verticalSpacing);
        route.addConnectorPoint(route.getMinX(), route.getMinY() - verticalSpacing);

        break;
      case 2:
        if (port.isEast()) {
          route.addConnectorPoint(route.getMaxX() + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
          route.addConnectorPoint(route.getMaxX() + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing2, route.getConnectorY());
        }
      }

      break;
    case 3:
      switch (portSide)
      {
      case 0:
      case 1:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing2, route.getConnectorY());
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing);
          route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
        }
        // Mirror of side 3 under direction 1: the extra points above the route end at its right
        // edge.
        if (portSide != 1) break;
        route.addConnectorPoint(route.getConnectorX(), route.getMinY() - verticalSpacing);
        route.addConnectorPoint(route.getMaxX(), route.getMinY() - verticalSpacing);
        break;
      case 2:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing2, route.getConnectorY());
        }
        else if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
          route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(route.getMinX() - horizontalSpacing2, route.getConnectorY());
        }
        break;
      case 3:
        if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing);
        }
        else if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing2, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
      }

      break;
    case 2:
      switch (portSide)
      {
      case 2:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing2);
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
        }
        break;
      case 1:
        if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing2);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), route.getMaxY() + verticalSpacing);
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), route.getMaxY() + verticalSpacing);
        }
        break;
      case 0:
      case 3:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), route.getMaxY() + verticalSpacing);
        }
        else if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing2);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing);
        }
        // Side 0 adds a final leg to the left of the route, going up to the route's top.
        if (portSide != 0) break;
        route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getConnectorY());
        route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getMinY());
      }

      break;
    case 0:
      switch (portSide)
      {
      case 0:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing, route.getConnectorY());
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing2);
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
        }
        break;
      case 1:
        if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing2);
        }
        else if (port.isWest()) {
          route.addConnectorPoint(x1 - horizontalSpacing, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), route.getMinY() - verticalSpacing);
        }
        break;
      case 2:
      case 3:
        if (port.isEast()) {
          route.addConnectorPoint(x2 + horizontalSpacing, route.getConnectorY());
          route.addConnectorPoint(route.getConnectorX(), route.getMinY() - verticalSpacing);
        }
        else if (port.isNorth()) {
          route.addConnectorPoint(route.getConnectorX(), y1 - verticalSpacing);
        }
        else if (port.isSouth()) {
          route.addConnectorPoint(route.getConnectorX(), y2 + verticalSpacing2);
        }
        // Side 2 likewise adds a final leg left of the route, going down to its bottom.
        if (portSide != 2) break;
        route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getConnectorY());
        route.addConnectorPoint(route.getMinX() - horizontalSpacing, route.getMaxY());
      }
    }

    // Runs for every port side except -2 and -1, including when no point was added.
    route.finishConnector();
  }

  /**
   * Ignores the node layout and the shape; it only clears the edge's stored points.
   */
  protected void clearEdgePoints(NodeLayout nodeLayout, TreeLayouter.SubtreeShape route, Edge edge)
  {
    this.graph.getEdgeLayout(edge).clearPoints();
  }

  protected void routeEdge(NodeLayout nodeLayout, TreeLayouter.SubtreeShape route, Edge edge)
  {
    // Orientation 3 leaves the edge's existing points as they are and does not append them to the
    // shape.
    if (this.orientation == 3)
    {
      return;
    }

    EdgeLayout edgeLayout = this.graph.getEdgeLayout(edge);

    // Orientations 1, 2 and the default all start from an empty point list.
    edgeLayout.clearPoints();
    switch (this.orientation)
    {
    case 1:
    {
      Point sourcePoint = this.graph.getSourcePointAbs(edge);

      if ((this.routingDirection == 2) ||
        (this.routingDirection == 0)) {
        // Example: source at x 30, child connector at x 150 gives bends (30, 0) and (150, 0),
        // meeting the vertical segment added to the child's shape.
        edgeLayout.addPoint(sourcePoint.x, 0.0D);
        edgeLayout.addPoint(route.getConnectorX(), 0.0D);
      }
      else {
        edgeLayout.addPoint(0.0D, sourcePoint.y);
        edgeLayout.addPoint(0.0D, route.getConnectorY());
      }

      route.appendEdgeLayout(edgeLayout);
      break;
    }
    case 2:
    {
      Point sourcePoint = this.graph.getSourcePointAbs(edge);

      if ((this.routingDirection == 2) ||
        (this.routingDirection == 0)) {
        // A single corner at the child's connector x and the source's y gives an L-shaped edge.
        edgeLayout.addPoint(route.getConnectorX(), sourcePoint.y);
      }
      else {
        edgeLayout.addPoint(sourcePoint.x, route.getConnectorY());
      }

      route.appendEdgeLayout(edgeLayout);
      break;
    }
    default:
      // No bends are written; the cleared layout is still appended.
      route.appendEdgeLayout(edgeLayout);
    }
  }

  /**
   * Supplies -2, which addPortPoints skips, when orientation is 3; otherwise the routing direction
   * doubles as the port side.
   */
  protected byte getPortSide(Node node)
  {
    if (this.orientation == 3) {
      return -2;
    }
    return this.routingDirection;
  }

  /**
   * Orders edges by the center of their target nodes. Both arguments must be Edge instances whose
   * graph is a LayoutGraph, or the casts throw.
   */
  static final class CenterComparator
    implements Comparator
  {
    private final boolean ascending;
    private int sign = 1;

    CenterComparator(boolean ascending) {
      this.ascending = ascending;
    }

    public int compare(Object o1, Object o2) {
      Edge edge1 = (Edge) o1;
      Edge edge2 = (Edge) o2;

      // Only the first edge's graph is read, so both edges are expected to belong to the same
      // graph.
      LayoutGraph graph = (LayoutGraph) edge1.getGraph();
      int result;
      if (this.ascending) {
        result = Ordering.compare(graph.getCenterY(edge1.target()), graph.getCenterY(edge2.target()));
      }
      else
        result = Ordering.compare(graph.getCenterX(edge1.target()), graph.getCenterX(edge2.target()));
      // sign starts at 1 and is not changed here, so the comparison result is returned as is.
      return this.sign * result;
    }
  }
}
