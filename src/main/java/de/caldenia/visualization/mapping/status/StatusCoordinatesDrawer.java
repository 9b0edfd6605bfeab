/*
 * Places graph nodes along one axis in proportion to the model's normalized distances and
 * registers a background drawable for the matching grid. setDrawingArea must come first, since it
 * fixes the orientation that every size, start and end helper switches on. init then narrows the
 * drawing area to a nodes area that keeps the end nodes inside, falling back to a two-variable
 * linear program when a node still spills out. assignPositions places node centres in that area,
 * and assignBackgroundDrawable passes linesArea and the partner drawable to a new
 * StatusBackgroundDrawable.
 */
package de.caldenia.visualization.mapping.status;

import de.caldenia.base.Mediator;
import de.caldenia.util.math.LPSolver;
import de.caldenia.visualization.mapping.BackgroundDrawable;
import de.caldenia.visualization.mapping.ProminenceDrawer;
import de.caldenia.visualization.mapping.Visualization;

import java.awt.Rectangle;

import org.apache.log4j.Logger;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeCursor;

public class StatusCoordinatesDrawer extends ProminenceDrawer {
  private static final Logger logger = Logger.getLogger(StatusCoordinatesDrawer.class);

  /**
   * Status drawable of the other orientation found by getPreviousDrawable, or null; it supplies
   * the cross-axis bounds and becomes the new drawable's partner.
   */
  protected StatusBackgroundDrawable previousDrawable;
  protected StatusBackgroundDrawable drawable;
  /**
   * Sub-range of drawingArea over which distances 0 to 1 are spread; init sets it and solveAsLP
   * may replace it.
   */
  protected Rectangle nodesArea;
  protected Rectangle linesArea;
  protected Visualization.Orientation orientation;

  @Override
  protected void init() {
    // height is the extent along the orientation, which is the width for LEFT_RIGHT.
    double height = getSize(drawingArea);
    Node firstNode = graph.firstNode();
    // Because minNode starts at 0 and maxNode at the full extent, only nodes overhanging an end
    // replace the default first node. With extent 400, distance 0 and size 20, start is -10 and
    // that node becomes firstNode.
    double minNode = 0;
    Node lastNode = graph.firstNode();
    double maxNode = height;
    double start, end;
    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      Node node = nodes.node();
      start = model.getDistance().getDouble(node) * height - getSize(node) / 2;
      if (start < minNode) {
        firstNode = node;
        minNode = start;
      }
      end = start + getSize(node);
      if (end > maxNode) {
        lastNode = node;
        maxNode = end;
      }

      nodes.next();
    }

    // The area is inset by half of each end node's size. With drawingArea y 0 and height 400, a
    // start node of 20 and an end node of 30 give y 10 and height 375, ending 15 short of 400.
    double startSpace = getSize(firstNode);
    double endSpace = getSize(lastNode);
    // we need to resize the area to show all nodes!
    switch (orientation) {
    case BOTTOM_TOP:
      nodesArea = new Rectangle((int) drawingArea.getMinX(), (int) (drawingArea.getMinY() + startSpace / 2), (int) drawingArea
          .getWidth(), (int) (drawingArea.getHeight() - (startSpace + endSpace) / 2));
      break;
    case LEFT_RIGHT:
      nodesArea = new Rectangle((int) (drawingArea.getMinX() + startSpace / 2), (int) drawingArea.getMinY(), (int) (drawingArea
          .getWidth() - (startSpace + endSpace) / 2), (int) drawingArea.getHeight());
      break;
    }

    // now we have to check, wether the area we have is sufficient to draw
    // all nodes
    nodes = graph.nodes();
    boolean solveAsLP = false;
    double size;
    while (nodes.ok()) {
      Node node = nodes.node();
      // get the position
      double position = model.getDistance().getDouble(node) * getSize(nodesArea) + getStart(nodesArea);
      size = getSize(node);
      if (position - size / 2 < getStart(drawingArea) || position + size / 2 > getEnd(drawingArea)) {
        solveAsLP = true;
        break;
      }
      nodes.next();
    }

    if (solveAsLP) {
      solveAsLP();
    }

    // Keeps a separate copy of the final nodes area for the background grid.
    linesArea = new Rectangle(nodesArea.x, nodesArea.y, nodesArea.width, nodesArea.height);

    logger.debug("drawingArea " + drawingArea.getBounds());
    logger.debug("nodesArea " + nodesArea.getBounds());
    logger.debug("linesArea " + linesArea.getBounds());
  }

  /**
   * Variable 0 is the offset of the nodes area's start and variable 1 that of its end, both
   * measured from drawingArea's start. The objective weighs them -1 and 1, which makes it the
   * area's length. The general constraint keeps the end at or beyond the start.
   */
  private void solveAsLP() {
    double maxSize = getSize(drawingArea);
    LPSolver solver = new LPSolver(2);
    solver.setObjectiveFunction(new double[] { -1, 1 }, true);
    solver.addVariableLowerBoundConstraint(0, 0);
    solver.addVariableUpperBoundConstraint(1, maxSize);
    solver.addLowerBoundConstraint(new double[] { -1, 1 }, 0);

    NodeCursor nodes = graph.nodes();
    double position, size;
    while (nodes.ok()) {
      Node node = nodes.node();
      // A node at distance p has its centre at (1 - p) * start + p * end, so both constraints
      // bound that sum. For example, p 0.5, size 20 and extent 400 require 10 <= 0.5 * start + 0.5
      // * end <= 390.
      position = model.getDistance().getDouble(node);
      size = getSize(node);
      // center + size/2 < maxSize ==> 1 * center <= maxSize - size/2
      solver.addUpperBoundConstraint(new double[] { 1 - position, position }, maxSize - size / 2);
      // center - size/2 > 0 ==> 1 * normalizedCenter >= size/2
      solver.addLowerBoundConstraint(new double[] { 1 - position, position }, size / 2);

      nodes.next();
    }

    double[] solution = solver.solve();
    // Without a solution the inset area from init stays in place.
    if (solution != null) {
      // create the new nodes area
      switch (orientation) {
      case BOTTOM_TOP:
        nodesArea = new Rectangle((int) drawingArea.getMinX(), (int) (drawingArea.getMinY() + solution[0]),
            (int) drawingArea.getWidth(), (int) (solution[1] - solution[0]));
        break;
      case LEFT_RIGHT:
        nodesArea = new Rectangle((int) (drawingArea.getMinX() + solution[0]), (int) drawingArea.getMinY(), (int) (solution[1] - solution[0]), (int) drawingArea.getHeight());
        break;
      }

    }

  }

  @Override
  protected void assignPositions() {
    double position;
    NodeCursor nodes = graph.nodes();
    while (nodes.ok()) {
      position = model.getDistance().getDouble(nodes.node()) * getSize(nodesArea);

      setCenter(nodes.node(), position);
      nodes.next();
    }
  }

  /**
   * Must run before init, assignPositions and assignBackgroundDrawable, since all of them switch
   * on the orientation stored here.
   */
  public void setDrawingArea(Rectangle availableSpace, Rectangle graphBounds, Visualization.Orientation orientation) {
    this.orientation = orientation;
    int pad = Visualization.PADDING_INT;

    // Fills previousDrawable as a side effect; its bounds then fix the cross axis, so this layout
    // keeps the previous one's extent there.
    getPreviousDrawable();
    Rectangle bounds = previousDrawable == null ? graphBounds : previousDrawable.getBounds();
    if (previousDrawable != null) {
      logger.debug("previousDrawable " + bounds);
      // the previous drawable should have a different orientation
      assert !previousDrawable.getOrientation().equals(orientation);
    }
    switch (orientation) {
    case BOTTOM_TOP:
      // The laid-out axis spans the visible area minus padding at both ends, while the cross axis
      // copies bounds. With visible y 0, height 600 and padding 10, the area starts at y 10 with
      // height 580.
      drawingArea = new Rectangle(bounds.x, availableSpace.y + pad, bounds.width, availableSpace.height - 2 * pad);
      break;
    case LEFT_RIGHT:
      drawingArea = new Rectangle(availableSpace.x + pad, bounds.y, availableSpace.width - 2 * pad, bounds.height);
      break;
    }

    logger.debug("visibleRectangle " + availableSpace.getBounds());
    logger.debug("drawingArea " + drawingArea.getBounds());
    logger.debug("bbox " + graphBounds.getBounds());
  }

  @Override
  protected void assignBackgroundDrawable() {
    String name = "status layout";
    StatusBackgroundDrawable drawable = new StatusBackgroundDrawable(name, linesArea, orientation, model);
    // Linking the partner lets the new drawable paint the other axis's grid as well.
    drawable.setPreviousDrawable(previousDrawable);
    model.getNetwork().addVisualizationBGDrawable(drawable, true);
  }

  /**
   * Vertical layouts grow downwards from the top of nodesArea, and horizontal ones grow leftwards
   * from its right edge, the same way StatusBackgroundDrawable places its vertical lines.
   */
  protected void setCenter(Node node, double center) {
    switch (orientation) {
    case BOTTOM_TOP:
      graph.getRealizer(node).setCenterY(nodesArea.getMinY() + center);
      break;
    case LEFT_RIGHT:
      graph.getRealizer(node).setCenterX(nodesArea.getMaxX() - center);
      break;
    }
  }

  /**
   * Gives the node's extent along the orientation; any other orientation yields 0, as in the
   * rectangle helpers below.
   */
  protected double getSize(Node node) {
    switch (orientation) {
    case BOTTOM_TOP:
      return graph.getHeight(node);
    case LEFT_RIGHT:
      return graph.getWidth(node);
    default:
      return 0;
    }
  }

  protected double getSize(Rectangle rect) {
    switch (orientation) {
    case BOTTOM_TOP:
      return rect.getHeight();
    case LEFT_RIGHT:
      return rect.getWidth();
    default:
      return 0;
    }
  }

  private double getStart(Rectangle rect) {
    switch (orientation) {
    case BOTTOM_TOP:
      return rect.getMinY();
    case LEFT_RIGHT:
      return rect.getMinX();
    default:
      return 0;
    }
  }

  private double getEnd(Rectangle rect) {
    switch (orientation) {
    case BOTTOM_TOP:
      return rect.getMaxY();
    case LEFT_RIGHT:
      return rect.getMaxX();
    default:
      return 0;
    }
  }

  /**
   * Takes the network's current background drawable as partner if it is a status drawable. If that
   * drawable shares this orientation, its own partner is used instead, so a relaid axis does not
   * pair with itself. Otherwise previousDrawable keeps its value.
   */
  protected void getPreviousDrawable() {
    BackgroundDrawable backgroundDrawable = Mediator.getInstance().getBundle(model.getNetwork())
        .getVisualizationBGDrawable();
    if (backgroundDrawable instanceof StatusBackgroundDrawable) {
      previousDrawable = (StatusBackgroundDrawable) backgroundDrawable;
      if (previousDrawable.getOrientation().equals(orientation)) {
        previousDrawable = previousDrawable.getPreviousDrawable();
      }
    }
  }

}
