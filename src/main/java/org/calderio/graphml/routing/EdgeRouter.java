/*
 * Places label boxes along an edge's polyline path. The path comes from EdgePathUtil.computePath,
 * and each placement works on one segment of it. For a segment, a start box and an end box are
 * offset from the segment's line by placeAtEnd. If a box overlaps the adjacent node, placeLabel
 * pulls it back out. A label anchor is then found by interpolating between the two boxes' anchors
 * by a ratio. routeEdge turns a segment index, a ratio and a distance into a box;
 * routeEdgeSegments lists candidate boxes for every segment; findBestLabelPosition maps a given
 * box back to the closest parameter and its allowed anchor range. Every placement reads the shared
 * instance settings: side, distance, angle handling and direct-distance measurement.
 */
package org.calderio.graphml.routing;

import org.calderio.graphml.geom.Line;
import org.calderio.graphml.geom.LineSegment;
import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.h.ItemList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Rect;
import org.calderio.graphml.i.Size;
import org.calderio.graphml.geom.PointPath;
import org.calderio.graphml.geom.Vector2D;
import org.calderio.graphml.label.EdgeLabelCandidate;
import org.calderio.graphml.label.EdgeLabelLayout;
import org.calderio.graphml.label.EdgeLayout;
import org.calderio.graphml.label.EdgePathUtil;
import org.calderio.graphml.label.NodeLayout;

/**
 * Branches that test ControlFlags.flag follow the flow described in these comments when the flag
 * is zero. Side 0 centers boxes on the path, while sides 1 and 2 offset them to opposite sides of
 * the segment. Negative segment indices count back from the end of the path.
 */
class EdgeRouter {
  private static final double[] scratchBuffer = new double[4];

  /**
   * Default gap between label and path, used when no model parameter supplies one.
   */
  private double distance = 5.0D;

  /**
   * When true, boxes rotate with the segment direction minus angleOffset; when false, they keep
   * the fixed angle 2π minus angleOffset.
   */
  private boolean adjustAngle = true;

  private double angleOffset = 0.0D;

  /**
   * 0 puts the box center on the path; 2 flips the orthogonal used for side 1, so 1 and 2 are
   * opposite sides.
   */
  private byte side = 0;

  /**
   * When true, the gap to the segment is measured from the box center instead of from its nearest
   * corner.
   */
  private boolean useDirectDistance = false;

  /**
   * Reference x axis against which every segment angle is measured.
   */
  private static final Vector2D unitVector = new Vector2D(1.0D, 0.0D);

  public byte getSide() {
    return this.side;
  }

  public void setSide(byte side) {
    this.side = side;
  }

  public double getDistance() {
    return this.distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public boolean isAdjustAngle() {
    return this.adjustAngle;
  }

  public void setAdjustAngle(boolean adjustAngle) {
    this.adjustAngle = adjustAngle;
  }

  public double getAngleOffset() {
    return this.angleOffset;
  }

  public void setAngleOffset(double angleOffset) {
    this.angleOffset = angleOffset;
  }

  public boolean isUseDirectDistance() {
    return this.useDirectDistance;
  }

  public void setUseDirectDistance(boolean useDirectDistance) {
    this.useDirectDistance = useDirectDistance;
  }

  /**
   * Resolves a parameter to a concrete box: it clamps the segment index, builds the start and end
   * boxes of that segment, then places the anchor by ratio. Ratios in [0, 1] interpolate between
   * the two boxes; ratios outside that range are absolute distances.
   */
  public OrientedRectangle routeEdge(Size reference, EdgeLayout edge, NodeLayout source, NodeLayout target, EdgeLabelModel.ModelParameter position) {
    int flag = ControlFlags.flag;
    int segmentIndex = position.getSegmentIndex();
    double ratio = position.getRatio();
    // The box starts at the origin with the requested size, and only its center or anchor is moved
    // afterwards.
    OrientedRectangle box = new OrientedRectangle(new Point(0.0D, 0.0D), reference);
    // This fixed angle is kept only when adjustAngle is false, since the angle is otherwise reset
    // further down.
    box.setAngle(6.283185307179586D - this.angleOffset);
    PointPath path = EdgePathUtil.computePath(edge, source, target, 0.0D);
    // Degenerate paths have fewer than two points, or two points closer than 1e-4, so no segment
    // direction can be derived.
    if (path.pointCount() < 2 || (path.pointCount() == 2 && Point.distance(path.getFirst(), path.getLast()) < 1.0E-4D)) {
      if (path.pointCount() < 2) {
        Rect size = box.getBounds();
        // Centering at source x and y plus half the bounds puts the box's top-left corner on the
        // source node's top-left corner.
        box.setCenter(source.getX() + size.width * 0.5D, source.getY() + size.height * 0.5D);
        if (flag == 0)
          return box;
      }
      // Two coincident points: the label sits centered on that point.
      Point p = path.getFirst();
      box.setCenter(p.x, p.y);
      return box;
    }
    int index;
    // Negative indices count from the end. With 4 points, -1 gives 4 - 1 - 1 = 2, the last
    // segment, and the result is clamped at 0 for large negatives.
    if (segmentIndex < 0) {
      index = Math.max(0, path.pointCount() - 1 + segmentIndex);
      if (flag != 0)
        index = Math.min(path.pointCount() - 2, segmentIndex);
    } else {
      // Indices past the end clamp to the last segment. With 3 points, 7 becomes min(1, 7) = 1.
      index = Math.min(path.pointCount() - 2, segmentIndex);
    }
    LineSegment seg = path.getSegment(index);
    // Same fallback as an empty path, with the box at the source node's top-left corner.
    if (seg == null) {
      Rect size = box.getBounds();
      box.setCenter(source.getX() + size.width * 0.5D, source.getY() + size.height * 0.5D);
      return box;
    }
    Point p1 = seg.getStart();
    Point p2 = seg.getEnd();
    // A zero-length segment has no direction. It is replaced by a 1e-6 step whose direction is the
    // difference between the source and target centers, each including its port offset. If those
    // coincide as well, the step points along +x.
    if (seg.length() == 0.0D) {
      double ex = source.getX() + source.getWidth() * 0.5D + edge.getSourcePoint().x - (target.getX() + target.getWidth() * 0.5D + edge.getTargetPoint().x);
      double getY2 = source.getY() + source.getHeight() * 0.5D + edge.getSourcePoint().y - (target.getY() + target.getHeight() * 0.5D + edge.getTargetPoint().y);
      if (ex == 0.0D && getY2 == 0.0D && flag == 0) {
        p2 = new Point(p1.x + 1.0E-6D, p1.y);
      } else {
        double d = Math.sqrt(ex * ex + getY2 * getY2);
        p2 = new Point(p1.x + 1.0E-6D * ex / d, p1.y + 1.0E-6D * getY2 / d);
      }
      seg = new LineSegment(p1, p2);
    }
    // The box is rotated to the segment angle minus the offset, normalized into [0, 2π].
    if (this.adjustAngle)
      box.setAngle(normalizeAngle(Vector2D.angle(seg.toVector(), unitVector) - this.angleOffset));
    // The sign of the distance is dropped here, because the side setting alone chooses which side
    // of the segment the box goes on.
    double distance = Math.abs(position.getDistance());
    OrientedRectangle box1 = new OrientedRectangle(box);
    // Start box at the segment start. On the first segment it can overlap the source node within
    // the 5-unit margin; it is then repositioned relative to that node.
    placeAtEnd(box1, seg, p1, distance);
    if (index == 0 && intersectsNode(source, box1))
      placeAtTarget(box1, seg, source, distance);
    OrientedRectangle box2 = new OrientedRectangle(box);
    // End box at the segment end. On the last segment it is repositioned away from the target node
    // in the same way.
    placeAtEnd(box2, seg, p2, distance);
    if (index >= path.pointCount() - 2 && intersectsNode(target, box2))
      placeAtSource(box2, seg, target, distance);
    // When the anchors coincide, box2 moves one unit along the segment, so the interpolation below
    // spans a non-zero length.
    if (Point.distance(box1.getAnchor(), box2.getAnchor()) < 1.0E-4D) {
      Vector2D u = seg.toVector();
      u.normalize();
      box2.moveBy(u.getX(), u.getY());
    }
    Point pc;
    if (0.0D > ratio || ratio > 1.0D) {
      // ratios outside [0, 1] are absolute distances beyond the segment ends
      double d = box2.getAnchorX() - box1.getAnchorX();
      double d1 = box2.getAnchorY() - box1.getAnchorY();
      double d2 = Math.sqrt(d * d + d1 * d1);
      // val turns the absolute distance into a fraction of the anchor span. For a ratio of -20
      // with anchors 100 apart, val is -0.2 and the anchor lands 20 units from box1 on the side
      // away from box2. For a ratio of 30, it lands 30 units past box2.
      double val = (d2 != 0.0D) ? (ratio / d2) : 0.0D;
      if (ratio < 0.0D) {
        pc = new Point(box1.getAnchorX() + val * d, box1.getAnchorY() + val * d1);
        if (flag != 0)
          pc = new Point(box2.getAnchorX() + val * d, box2.getAnchorY() + val * d1);
      } else {
        pc = new Point(box2.getAnchorX() + val * d, box2.getAnchorY() + val * d1);
      }
      if (flag == 0) {
        box.setAnchor(pc);
        return box;
      }
    }
    // Linear interpolation between the anchors. A ratio of 0.25 lands a quarter of the way from
    // box1 to box2.
    pc = new Point(box1.getAnchorX() * (1.0D - ratio) + box2.getAnchorX() * ratio, box1.getAnchorY() * (1.0D - ratio) + box2.getAnchorY() * ratio);
    box.setAnchor(pc);
    return box;
  }

  private EdgeLabelModel.ModelParameter createDefaultModelParameter() {
    return createModelParameter(0, 0.0D);
  }

  /**
   * The new parameter carries the router's current distance, direct-distance flag, side and angle
   * offset along with the given index and ratio.
   */
  private EdgeLabelModel.ModelParameter createModelParameter(int segmentIndex, double ratio) {
    return new EdgeLabelModel.ModelParameter(segmentIndex, ratio, getDistance(), isUseDirectDistance(), getSide(), getAngleOffset());
  }

  /**
   * Builds the candidate list. Each segment yields a start candidate, an end candidate, and a
   * midpoint candidate when 0.5 is within the allowed range. The ratios are limited by
   * computeSegmentRatios so candidates do not collide at bends.
   */
  public ItemList routeEdgeSegments(EdgeLabelLayout label, EdgeLayout edge, NodeLayout source, NodeLayout target, Object modelParameter) {
    int flag = ControlFlags.flag;
    ItemList candidates = new ItemList();
    PointPath path = EdgePathUtil.computePath(edge, source, target, 0.0D);
    // Degenerate path: a single candidate is returned, built from a copy of the label's current
    // box and the default parameter (segment 0, ratio 0).
    if (path.pointCount() < 2 || (path.pointCount() == 2 && path.getSegment(0).length() < 1.0E-4D)) {
      OrientedRectangle box = new OrientedRectangle(label.getOrientedBox());
      if (path.pointCount() < 2) {
        // This puts the box's left edge on the source node's left edge and its bottom edge on the
        // node's top edge.
        box.setCenter(source.getX() + box.getWidth() * 0.5D, source.getY() - box.getHeight() * 0.5D);
        if (flag != 0)
          box.setCenter(path.getFirst().x, path.getFirst().y);
      } else {
        box.setCenter(path.getFirst().x, path.getFirst().y);
      }
      candidates.add(new EdgeLabelCandidate(box, createDefaultModelParameter(), label, false));
      return candidates;
    }
    // The distance comes from the modelParameter argument when the label has a model parameter.
    // That argument must then be an EdgeLabelModel.ModelParameter for the cast to succeed.
    double distance = (label.getModelParameter() == null) ? getDistance() : ((EdgeLabelModel.ModelParameter)modelParameter).getDistance();
    // One start box and one end box per segment, filled in by layoutSegment.
    OrientedRectangle[] segmentBoxes1 = new OrientedRectangle[path.pointCount() - 1];
    OrientedRectangle[] segmentBoxes2 = new OrientedRectangle[path.pointCount() - 1];
    int first = 0;
    for (int i = 0; i < path.pointCount() - 1; i++) {
      segmentBoxes1[i] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
      segmentBoxes2[i] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
      layoutSegment(path, i, label.getOrientedBox().getSize(), edge, source, target, segmentBoxes1[i], segmentBoxes2[i], distance);
      double boxDistance = Point.distance(segmentBoxes1[i].getAnchor(), segmentBoxes2[i].getAnchor());
      if (flag != 0) {
        first = boxDistance < 1.0E-4D ? -1 : (boxDistance == 1.0E-4D ? 0 : 1);
        break;
      }
      // Coincident anchors are separated by one unit along the segment, so the ratio offsets below
      // are not all zero.
      if (boxDistance < 1.0E-4D) {
        Vector2D v = path.getSegment(i).toVector();
        v.normalize();
        segmentBoxes2[i].moveBy(v.getX(), v.getY());
      }
    }
    for (int segIdx = first; segIdx < path.pointCount() - 1; segIdx++) {
      Point oa1 = segmentBoxes1[segIdx].getCenter();
      Point oa2 = segmentBoxes2[segIdx].getCenter();
      double segDx = oa2.getX() - oa1.getX();
      double segDy = oa2.getY() - oa1.getY();
      // Segments past the middle get negative indices counting from the end. With 5 points, (5 -
      // 2) / 2 = 1, so segments 0 and 1 keep their index while 2 and 3 become -2 and -1.
      int segmentIndex = (segIdx > (path.pointCount() - 2) / 2) ? (segIdx + 1 - path.pointCount()) : segIdx;
      // True only for a single-segment path, whose end candidate then uses index -1.
      boolean isLastSegment = (path.pointCount() == 2);
      double[] segmentRatios = computeSegmentRatios(segIdx, path, segmentBoxes1, segmentBoxes2);
      startCandidate: {
        // A positive lower limit moves the start candidate forward by that fraction of the
        // center-to-center span, instead of leaving it at the start box.
        if (segmentRatios[0] > 0.0D) {
          EdgeLabelModel.ModelParameter mp = createModelParameter(segmentIndex, segmentRatios[0]);
          candidates.add(new EdgeLabelCandidate(segmentBoxes1[segIdx].translated(segDx * segmentRatios[0], segDy * segmentRatios[0]), mp, label));
          if (flag == 0)
            break startCandidate;
        }
        candidates.add(new EdgeLabelCandidate(segmentBoxes1[segIdx], createModelParameter(segmentIndex, 0.0D), label));
      }
      int endSegmentIndex = isLastSegment ? -1 : segmentIndex;
      endCandidate: {
        // An upper limit below 1 places the end candidate at that fraction, measured from the
        // start box, instead of at the end box.
        if (segmentRatios[1] < 1.0D) {
          EdgeLabelModel.ModelParameter mp = createModelParameter(endSegmentIndex, segmentRatios[1]);
          candidates.add(new EdgeLabelCandidate(segmentBoxes1[segIdx].translated(segDx * segmentRatios[1], segDy * segmentRatios[1]), mp, label));
          if (flag == 0)
            break endCandidate;
        }
        candidates.add(new EdgeLabelCandidate(segmentBoxes2[segIdx], createModelParameter(endSegmentIndex, 1.0D), label));
      }
      // The midpoint candidate is added only when the allowed range contains ratio 0.5.
      if (segmentRatios[0] < 0.5D && segmentRatios[1] > 0.5D) {
        OrientedRectangle dot = new OrientedRectangle(segmentBoxes1[segIdx]);
        dot.setCenterPoint(Point.midpoint(segmentBoxes2[segIdx].getCenter(), oa1));
        candidates.add(new EdgeLabelCandidate(dot, createModelParameter(segmentIndex, 0.5D), label));
      }
      if (flag != 0)
        break;
    }
    return candidates;
  }

  /**
   * Adds 2π once to negative input, so values below -2π stay negative; for example, -1 becomes
   * about 5.283. It then subtracts 2π while the value exceeds 2π, so exactly 2π is kept as is.
   */
  private static double normalizeAngle(double value) {
    int flag = ControlFlags.flag;
    if (value < 0.0D)
      value += 6.283185307179586D;
    while (value > 6.283185307179586D) {
      value -= 6.283185307179586D;
      if (flag != 0)
        return value;
    }
    return value;
  }

  /**
   * Sorts the segment direction into four quarter-turn sectors centered on the axes: [π/4, 3π/4)
   * gives 0, [3π/4, 5π/4) gives 2, [5π/4, 7π/4) gives 1, and the rest give 3. In
   * computeLabelPoint, codes 0 and 1 hold the box above or below the node, while 2 and 3 hold it
   * left or right of it.
   */
  private static byte quadrantOf(LineSegment seg) {
    double angle = Vector2D.angle(seg.toVector(), unitVector);
    if (angle >= 0.7853981633974483D && angle < 2.356194490192345D)
      return 0;
    if (angle >= 2.356194490192345D && angle < 3.9269908169872414D)
      return 2;
    if (angle >= 3.9269908169872414D && angle < 5.497787143782138D)
      return 1;
    return 3;
  }

  /**
   * Splits each sector of quadrantOf at its axis angle and maps each half to its own code. For
   * example, π/3 gives 3 and 2π/3 gives 2. Angles below π/4 give 0, and angles at or above 7π/4
   * give 1.
   */
  private static byte exactQuadrantOf(LineSegment seg) {
    double angle = Vector2D.angle(seg.toVector(), unitVector);
    if (angle >= 0.7853981633974483D && angle < 2.356194490192345D) {
      if (angle <= 1.5707963267948966D) {
        return 3;
      }
      return 2;
    }
    if (angle >= 2.356194490192345D && angle < 3.9269908169872414D) {
      if (angle <= 3.141592653589793D) {
        return 0;
      }
      return 1;
    }
    if (angle >= 3.9269908169872414D && angle < 5.497787143782138D) {
      if (angle <= 4.71238898038469D)
        return 2;
      return 3;
    }
    if (angle <= 3.141592653589793D) {
      return 0;
    }
    return 1;
  }

  /**
   * For sides 1 and 2, the box is first pushed out orthogonally by |distance| + width + height,
   * which is far enough to clear the line. It then moves back so its closest point sits exactly
   * |distance| from the segment's infinite line. Example: distance 5 with a nearest corner found
   * 30 away means moving back 25.
   */
  private void placeAtEnd(OrientedRectangle box, LineSegment seg, Point dest, double distance) {
    int flag = ControlFlags.flag;
    if (0 == getSide()) {
      box.setCenter(dest.x, dest.y);
      if (flag == 0)
        return;
    }
    Vector2D aux = Vector2D.orthogonal(seg.toVector());
    if (2 == getSide())
      aux = new Vector2D(-aux.getX(), -aux.getY());
    // The orthogonal is assumed to have unit length. Distance is measured to the infinite line
    // through the segment, not to the segment itself.
    aux.scale(Math.abs(distance) + box.getWidth() + box.getHeight());
    Point point = Vector2D.add(dest, aux);
    box.setCenter(point.x, point.y);
    double facet = Double.MAX_VALUE;
    if (this.useDirectDistance)
      facet = distanceToLine(seg, box.getCenter());
    // Without direct distance, the closest of the four corners sets the gap, so a rotated box
    // still keeps the required clearance.
    if (!this.useDirectDistance || flag != 0) {
      Point[] corners = OrientedRectangle.getCorners(box);
      for (int i = 0; i < corners.length; i++) {
        facet = Math.min(facet, distanceToLine(seg, corners[i]));
        if (flag != 0)
          return;
      }
    }
    Vector2D qaux = new Vector2D(-aux.getX(), -aux.getY());
    qaux.normalize();
    qaux.scale(facet - Math.abs(distance));
    Point p2 = Vector2D.add(point, qaux);
    box.setCenter(p2.x, p2.y);
  }

  private void placeAtSource(OrientedRectangle box, LineSegment seg, NodeLayout target, double distance) {
    // The segment is passed reversed, running from its end to its start, with directionEnd false.
    // The quadrant and the side choice are therefore taken from that reversed direction.
    placeLabel(box, seg.getEnd(), seg.getStart(), target, false, distance);
  }

  private void placeAtTarget(OrientedRectangle box, LineSegment seg, NodeLayout source, double distance) {
    // The segment is passed in its own direction, with directionEnd true.
    placeLabel(box, seg.getStart(), seg.getEnd(), source, true, distance);
  }

  /**
   * Places the box by the coarse quadrant of the segment and checks its overlap with the node. A
   * retry with exactQuadrantOf happens only if the overlap measure falls outside [2.5, 6] and
   * lastPoint lies beyond the node's band widened by 5 plus half the box along the axis the
   * quadrant moves on.
   */
  private void placeLabel(OrientedRectangle box, Point firstPoint, Point lastPoint, NodeLayout node, boolean directionEnd, double distance) {
    Rect nodeRect = new Rect(node.getX(), node.getY(), node.getWidth(), node.getHeight());
    LineSegment seg = new LineSegment(firstPoint, lastPoint);
    byte ret = quadrantOf(seg);
    Point currentPos = computeLabelPoint(ret, seg, box, node, directionEnd, distance);
    box.setAnchor(currentPos);
    double measure = intersectionMeasure(nodeRect, box);
    Rect size = box.getBounds();
    boolean rescue = !((!(measure < 2.5D) && !(measure > 6.0D))
        || ((ret != 0 && ret != 1 || !(lastPoint.x < nodeRect.getX() - 5.0D - size.width * 0.5D) && !(lastPoint.x > nodeRect.getX() + nodeRect.getWidth() + 5.0D + size.width * 0.5D))
            && (ret != 2 && ret != 3 || !(lastPoint.y < nodeRect.getY() - 5.0D - size.height * 0.5D) && !(lastPoint.y > nodeRect.getY() + nodeRect.getHeight() + 5.0D + size.height * 0.5D))));
    if (rescue) {
      // try the finer quadrant and keep it only if it does not overlap more
      box.setAnchor(computeLabelPoint(exactQuadrantOf(seg), seg, box, node, directionEnd, distance));
      double exactMeasure = intersectionMeasure(nodeRect, box);
      // The coarse position is also restored when the finer one scores below 2.5, not only when it
      // overlaps more.
      if (exactMeasure < 2.5D || exactMeasure > measure && measure > 2.5D)
        box.setAnchor(currentPos);
    }
  }

  /**
   * The meaning of the score comes from OverlapUtil.overlap; placeLabel only compares it against
   * 2.5 and 6.
   */
  private static double intersectionMeasure(Rect rect, OrientedRectangle box) {
    return OverlapUtil.overlap(rect, box);
  }

  /**
   * Holds the box against the node on the side chosen by the quadrant code, with a 5-unit margin,
   * then slides it along one axis onto the segment's line. For side 0 the center lands on the
   * line. Otherwise the nearest corner (or the center, with direct distance) lands on the line,
   * and the box is then shifted so the perpendicular gap equals |distance|.
   */
  private Point computeLabelPoint(byte ret, LineSegment seg, OrientedRectangle box, NodeLayout node, boolean directionEnd, double distance) {
    int flag = ControlFlags.flag;
    boolean dir2 = false;
    if (0 == getSide())
      dir2 = true;
    OrientedRectangle work = new OrientedRectangle(box);
    Point firstPoint = seg.getStart();
    Point lastPoint = seg.getEnd();
    Line line = seg.toLine();
    Rect size = work.getBounds();
    if (ret == 0) {
      boolean left = ((directionEnd && getSide() == 2) || (!directionEnd && getSide() == 1));
      // Code 0: the center y sits 5 units plus half the box height above the node, but no smaller
      // than lastPoint's y.
      double y = node.getY() - 5.0D - size.getHeight() * 0.5D;
      if (y < lastPoint.y)
        y = lastPoint.y;
      // The box starts one width beyond the segment's x extent, on the side chosen by 'left',
      // before being slid horizontally.
      work.setCenter(left ? (Math.min(firstPoint.x, lastPoint.x) - size.width) : (Math.max(firstPoint.x, lastPoint.x) + size.width), y);
      Point mp = (dir2 || this.useDirectDistance) ? work.getCenter() : nearestPoint(OrientedRectangle.getCorners(work), seg);
      // A horizontal line through the reference point meets the segment's line, giving the x shift
      // that puts that point on the path.
      Point cross = Line.intersection(line, new Line(mp, new Vector2D(1.0D, 0.0D)));
      work.moveBy(cross.x - mp.x, 0.0D);
      if (!dir2) {
        // scaleToEdge turns the perpendicular gap into a horizontal shift, so a slanted segment
        // gets a longer move.
        double delta = scaleToEdge(seg, new Vector2D(1.0D, 0.0D), Math.abs(distance));
        delta = left ? -delta : delta;
        work.moveBy(delta, 0.0D);
      }
    }
    if (ret == 1) {
      boolean left = ((directionEnd && getSide() == 1) || (!directionEnd && getSide() == 2));
      // Code 1 mirrors code 0 below the node: the y is clamped to be no larger than lastPoint's y.
      double y = node.getY() + node.getHeight() + 5.0D + size.getHeight() * 0.5D;
      if (y > lastPoint.y)
        y = lastPoint.y;
      work.setCenter(left ? (Math.min(firstPoint.x, lastPoint.x) - size.width) : (Math.max(firstPoint.x, lastPoint.x) + size.width), y);
      Point mp = (dir2 || this.useDirectDistance) ? work.getCenter() : nearestPoint(OrientedRectangle.getCorners(work), seg);
      Point cross = Line.intersection(line, new Line(mp, new Vector2D(1.0D, 0.0D)));
      work.moveBy(cross.x - mp.x, 0.0D);
      if (!dir2) {
        double delta = scaleToEdge(seg, new Vector2D(1.0D, 0.0D), Math.abs(distance));
        delta = left ? delta : -delta;
        work.moveBy(delta, 0.0D);
      }
    }
    if (ret == 2) {
      boolean left = ((directionEnd && getSide() == 2) || (!directionEnd && getSide() == 1));
      // Code 2 holds the box 5 units plus half its width left of the node and slides it vertically
      // instead.
      double x = node.getX() - 5.0D - size.getWidth() * 0.5D;
      if (x < lastPoint.x)
        x = lastPoint.x;
      work.setCenter(x, left ? (Math.max(firstPoint.y, lastPoint.y) + size.height) : (Math.min(firstPoint.y, lastPoint.y) - size.height));
      Point mp = (dir2 || this.useDirectDistance) ? work.getCenter() : nearestPoint(OrientedRectangle.getCorners(work), seg);
      Point cross = Line.intersection(line, new Line(mp, new Vector2D(0.0D, 1.0D)));
      work.moveBy(0.0D, cross.y - mp.y);
      if (!dir2) {
        double delta = scaleToEdge(seg, new Vector2D(0.0D, 1.0D), Math.abs(distance));
        delta = left ? -delta : delta;
        work.moveBy(0.0D, delta);
      }
    }
    if (ret == 3) {
      boolean left = ((directionEnd && getSide() == 1) || (!directionEnd && getSide() == 2));
      // Code 3 mirrors code 2 on the right of the node.
      double x = node.getX() + node.getWidth() + 5.0D + size.getWidth() * 0.5D;
      if (x > lastPoint.x)
        x = lastPoint.x;
      work.setCenter(x, left ? (Math.max(firstPoint.y, lastPoint.y) + size.height) : (Math.min(firstPoint.y, lastPoint.y) - size.height));
      Point mp = (dir2 || this.useDirectDistance) ? work.getCenter() : nearestPoint(OrientedRectangle.getCorners(work), seg);
      Point cross = Line.intersection(line, new Line(mp, new Vector2D(0.0D, 1.0D)));
      work.moveBy(0.0D, cross.y - mp.y);
      if (!dir2) {
        double delta = scaleToEdge(seg, new Vector2D(0.0D, 1.0D), Math.abs(distance));
        delta = left ? delta : -delta;
        work.moveBy(0.0D, delta);
      }
    }
    // If the result lies nearer lastPoint than firstPoint, the box is instead placed by placeAtEnd
    // at the segment midpoint. When directionEnd is false the segment is reversed, which flips the
    // orthogonal side.
    if (Point.distance(work.getCenter(), firstPoint) > Point.distance(work.getCenter(), lastPoint)) {
      Point swappedPos = new Point((firstPoint.x + lastPoint.x) / 2.0D, (firstPoint.y + lastPoint.y) / 2.0D);
      if (directionEnd) {
        placeAtEnd(work, seg, swappedPos, distance);
        if (flag == 0)
          return work.getAnchor();
      }
      placeAtEnd(work, new LineSegment(seg.getEnd(), seg.getStart()), swappedPos, distance);
    }
    return work.getAnchor();
  }

  /**
   * Divides the gap by the sine of the angle between the segment and ref, folded into [0, π/2]. A
   * segment at 30° with a weight of 5 gives a shift of 10; at exactly π/2 the weight is returned
   * unchanged.
   */
  private static double scaleToEdge(LineSegment seg, Vector2D ref, double weight) {
    double angle = Vector2D.angle(seg.toVector(), ref);
    if (angle == 1.5707963267948966D)
      return weight;
    if (angle > 1.5707963267948966D)
      angle = 3.141592653589793D - angle;
    return weight / Math.sin(angle);
  }

  private static Point nearestPoint(Point[] pts, LineSegment seg) {
    return pts[nearestPointIndex(pts, seg)];
  }

  /**
   * Ties keep the first point found, and an empty array gives -1.
   */
  private static int nearestPointIndex(Point[] pts, LineSegment seg) {
    int flag = ControlFlags.flag;
    double minimum = Double.MAX_VALUE;
    int bestIndex = -1;
    for (int i = 0; i < pts.length; i++) {
      double aux = distanceToLine(seg, pts[i]);
      if (flag != 0)
        return aux < minimum ? -1 : (aux == minimum ? 0 : 1);
      if (aux < minimum) {
        bestIndex = i;
        minimum = aux;
      }
    }
    return bestIndex;
  }

  /**
   * Works from the sign of corner 0 relative to the segment line. If any later corner lies on the
   * line or has a different sign, the result is 0; otherwise it is the smallest corner distance to
   * the line.
   */
  private static double minDistanceToBox(LineSegment seg, OrientedRectangle box) {
    int flag = ControlFlags.flag;
    Point[] points = OrientedRectangle.getCorners(box);
    double orig = orientation(seg, points[0]);
    if (orig == 0.0D)
      return 0.0D;
    // zero if the box touches the line or lies on both of its sides
    double minimum = Double.MAX_VALUE;
    for (int i = 1; i < points.length; i++) {
      double newOrientation = orientation(seg, points[i]);
      if (flag != 0) {
        minimum = newOrientation;
        break;
      }
      if (newOrientation == 0.0D || newOrientation != orig)
        return 0.0D;
    }
    for (int j = 0; j < points.length; j++) {
      minimum = Math.min(minimum, distanceToLine(seg, points[j]));
      if (flag != 0)
        return minimum;
    }
    return minimum;
  }

  /**
   * Sign of the cross product of (end − start) and (point − start): 1, -1, or the zero result
   * itself. Example: the segment (0,0)→(1,0) with the point (0,1) gives 1·1 − 0 = 1.
   */
  private static double orientation(LineSegment seg, Point point) {
    Point startPoint = seg.getStart();
    Point endPoint = seg.getEnd();
    double x0 = startPoint.getX();
    double x1 = endPoint.getX();
    double x2 = point.getX();
    double y0 = startPoint.getY();
    double y1 = endPoint.getY();
    double y2 = point.getY();
    double result = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
    if (Double.isNaN(result))
      return result;
    if (result > 0.0D)
      return 1.0D;
    if (result < -0.0D)
      return -1.0D;
    return result;
  }

  /**
   * Perpendicular distance to the infinite line, found as |v|² − (v·d)²/|d|². Example: the segment
   * (0,0)→(10,0) with the point (3,4) gives 25 − 9 = 16, so the distance is 4. Small negative
   * results from rounding are clamped to 0 before the square root.
   */
  private static double distanceToLine(LineSegment seg, Point position) {
    Point startPos = seg.getStart();
    Point endPos = seg.getEnd();
    double dx = endPos.x - startPos.x;
    double dy = endPos.y - startPos.y;
    double dx1 = position.x - startPos.x;
    double dy1 = position.y - startPos.y;
    double dot = dx1 * dx + dy1 * dy;
    double result = dx1 * dx1 + dy1 * dy1 - dot * dot / (dx * dx + dy * dy);
    if (result < 0.0D)
      result = 0.0D;
    return Math.sqrt(result);
  }

  // Limits the usable ratio range of a segment where label boxes of neighboring segments would collide at bends.
  private double[] computeSegmentRatios(int segmentIndex, PointPath path, OrientedRectangle[] startBoxes, OrientedRectangle[] endBoxes) {
    // The range starts at [0, 1]. Neither end is changed for the first or last segment, or where
    // the two segment lines do not meet. On the inner side of a bend (side 1 with the bend angle
    // below π, side 2 with it above π), the point where the label tracks of the two segments meet
    // becomes a limit. On the outer side, the range may instead extend beyond the segment end by
    // an absolute distance.
    int flag = ControlFlags.flag;
    double[] resultBuffer = new double[2];
    resultBuffer[0] = 0.0D;
    resultBuffer[1] = 1.0D;
    Point[] points = path.getPoints();
    // The box diagonal is used both as slack when comparing segment lengths and, plus 30, as the
    // farthest an outward extension may reach.
    double boxSize2 = Math.sqrt(startBoxes[segmentIndex].getHeight() * startBoxes[segmentIndex].getHeight() + startBoxes[segmentIndex].getWidth() * startBoxes[segmentIndex].getWidth());
    double neighborhoodDistance = 30.0D + boxSize2;
    double segDefinedLength = Point.distance(startBoxes[segmentIndex].getCenter(), endBoxes[segmentIndex].getCenter());
    lowerLimit: {
      if (segmentIndex > 0) {
        // The line through this segment's start box runs along the segment, and the line through
        // the previous start box runs along the previous segment. Their intersection mp is where
        // the two label tracks meet.
        Vector2D v = new Vector2D(points[segmentIndex + 1], points[segmentIndex]);
        Line l1 = new Line(startBoxes[segmentIndex].getCenter(), v);
        Vector2D v2 = new Vector2D(points[segmentIndex - 1], points[segmentIndex]);
        Line l2 = new Line(startBoxes[segmentIndex - 1].getCenter(), v2);
        Point mp = Line.intersection(l2, l1);
        if (mp != null) {
          double localAngle = Vector2D.angle(v, v2);
          if ((getSide() == 1 && localAngle < 3.141592653589793D) || (getSide() == 2 && localAngle > 3.141592653589793D)) {
            double realDistanceSegment = Point.distance(points[segmentIndex], points[segmentIndex + 1]);
            double realDistanceIncomingBox = Point.distance(points[segmentIndex - 1], points[segmentIndex]);
            // When the incoming segment, plus the box diagonal, is shorter than this one and mp
            // lies past it, mp is replaced. The new mp is the center of the end box, shifted along
            // the segment by its clearance from a line orthogonal to the segment through the
            // previous point.
            if (realDistanceIncomingBox + boxSize2 < realDistanceSegment &&
              Point.distance(points[segmentIndex], mp) > realDistanceIncomingBox) {
              LineSegment diff = new LineSegment(points[segmentIndex - 1], Vector2D.add(points[segmentIndex - 1], Vector2D.orthogonal(v)));
              OrientedRectangle topLimitBox = new OrientedRectangle(endBoxes[segmentIndex]);
              double explicitDistance = minDistanceToBox(diff, topLimitBox);
              if (explicitDistance > 0.0D) {
                Vector2D aux = new Vector2D(points[segmentIndex], points[segmentIndex + 1]);
                aux.normalize();
                aux.scale(explicitDistance);
                topLimitBox.moveBy(aux.getX(), aux.getY());
              }
              mp = topLimitBox.getCenter();
            }
            // A meeting point farther from the bend than the segment is long blocks the whole
            // segment, so the lower limit becomes 1.
            if (Point.distance(points[segmentIndex], mp) > realDistanceSegment) {
              resultBuffer[0] = 1.0D;
              if (flag == 0)
                break lowerLimit;
            }
            double maximumSpace = Point.distance(mp, startBoxes[segmentIndex].getCenter());
            if (!(maximumSpace < segDefinedLength))
              break lowerLimit;
            // The lower limit is the fraction of the span taken up before the meeting point. For a
            // span of 100 with mp 30 from the start box, the limit is 0.3.
            resultBuffer[0] = maximumSpace / segDefinedLength;
            if (flag == 0)
              break lowerLimit;
          }
          if (Point.distance(mp, endBoxes[segmentIndex].getCenter()) > segDefinedLength)
            resultBuffer[0] = -Math.min(Math.abs(neighborhoodDistance), Point.distance(mp, startBoxes[segmentIndex].getCenter()));
        }
      }
    }
    upperLimit: {
      // The upper limit mirrors the lower one at the bend after this segment, using the next
      // segment's start box.
      if (segmentIndex < points.length - 2) {
        Vector2D v = new Vector2D(points[segmentIndex], points[segmentIndex + 1]);
        Line l1 = new Line(startBoxes[segmentIndex].getCenter(), v);
        Vector2D v2 = new Vector2D(points[segmentIndex + 2], points[segmentIndex + 1]);
        Line l2 = new Line(startBoxes[segmentIndex + 1].getCenter(), v2);
        Point mp = Line.intersection(l2, l1);
        if (mp != null) {
          double localAngle = Vector2D.angle(v2, v);
          if ((getSide() == 1 && localAngle < 3.141592653589793D) || (getSide() == 2 && localAngle > 3.141592653589793D)) {
            double realDistanceSegment = Point.distance(points[segmentIndex], points[segmentIndex + 1]);
            double realDistanceIncomingBox = Point.distance(points[segmentIndex + 2], points[segmentIndex + 1]);
            if (realDistanceIncomingBox + boxSize2 < realDistanceSegment &&
              Point.distance(points[segmentIndex + 1], mp) > realDistanceIncomingBox) {
              LineSegment diff = new LineSegment(points[segmentIndex + 2], Vector2D.add(points[segmentIndex + 2], Vector2D.orthogonal(v)));
              OrientedRectangle topLimitBox = new OrientedRectangle(startBoxes[segmentIndex]);
              double explicitDistance = minDistanceToBox(diff, topLimitBox);
              if (explicitDistance > 0.0D) {
                Vector2D aux = new Vector2D(points[segmentIndex + 1], points[segmentIndex]);
                aux.normalize();
                aux.scale(explicitDistance);
                topLimitBox.moveBy(aux.getX(), aux.getY());
              }
              mp = topLimitBox.getCenter();
            }
            if (Point.distance(points[segmentIndex + 1], mp) > realDistanceSegment) {
              resultBuffer[1] = 0.0D;
              if (flag == 0)
                break upperLimit;
            }
            double minimumSpace = Point.distance(mp, startBoxes[segmentIndex].getCenter()) / segDefinedLength;
            if (!(minimumSpace < 1.0D))
              break upperLimit;
            resultBuffer[1] = minimumSpace;
            if (flag == 0)
              break upperLimit;
          }
          if (Point.distance(mp, startBoxes[segmentIndex].getCenter()) / segDefinedLength > 1.0D)
            resultBuffer[1] = Math.max(1.0001D, Math.min(Math.abs(neighborhoodDistance), Point.distance(mp, endBoxes[segmentIndex].getCenter())));
        }
      }
    }
    // The limits are swapped if they crossed, so the caller always gets lower ≤ upper.
    if (resultBuffer[0] > resultBuffer[1]) {
      double d = resultBuffer[0];
      resultBuffer[0] = resultBuffer[1];
      resultBuffer[1] = d;
    }
    return resultBuffer;
  }

  // Finds the model parameter whose label position lies closest to the given box.
  public EdgeLabelModel.ModelParameter findBestLabelPosition(OrientedRectangle box, EdgeLayout edge, NodeLayout source, NodeLayout target, EdgeLabelModel.ModelParameter previousLayout, byte targetQuadrant, boolean isNodeLabel) {
    // previousLayout must be non-null when targetQuadrant is 1 or 2. For targetQuadrant 1 only the
    // preferred segment is searched; for 2, other segments are penalized.
    int flag = ControlFlags.flag;
    PointPath path = EdgePathUtil.computePath(edge, source, target, 0.0D);
    int segCount = path.pointCount();
    if (segCount < 2 || (segCount == 2 && path.getSegment(0).length() < 1.0E-4D))
      return createDefaultModelParameter();
    double bestDistance = Double.MAX_VALUE;
    double bestScore = Double.MAX_VALUE;
    EdgeLabelModel.ModelParameter best = null;
    double[] ratios = null;
    Point p = box.getCenter();
    int preferredSegmentIndex = -1;
    preferred: {
      // With targetQuadrant 1 or 2, the preferred segment comes from the previous layout's index
      // even if its side differs. It is resolved like routeEdge: negative indices count from the
      // end and are clamped into range.
      if (targetQuadrant == 1 || targetQuadrant == 2) {
        if (previousLayout.getSegmentIndex() < 0) {
          preferredSegmentIndex = Math.max(0, previousLayout.getSegmentIndex() + (segCount - 1));
          if (flag == 0)
            break preferred;
        }
        preferredSegmentIndex = Math.min(segCount - 2, previousLayout.getSegmentIndex());
        if (flag == 0)
          break preferred;
      }
      // Otherwise a preferred segment is set only when the previous layout used the same side.
      if (previousLayout != null && previousLayout.getSide() == getSide()) {
        if (previousLayout.getSegmentIndex() < 0) {
          preferredSegmentIndex = Math.max(0, path.pointCount() - 1 + previousLayout.getSegmentIndex());
          if (flag != 0)
            preferredSegmentIndex = Math.min(path.pointCount() - 2, previousLayout.getSegmentIndex());
        } else {
          preferredSegmentIndex = Math.min(path.pointCount() - 2, previousLayout.getSegmentIndex());
        }
      }
    }
    OrientedRectangle[] segmentBoxes1 = new OrientedRectangle[path.pointCount() - 1];
    OrientedRectangle[] segmentBoxes2 = new OrientedRectangle[path.pointCount() - 1];
    double[] distance = new double[path.pointCount() - 1];
    for (int i = 0; i < segCount - 1; i++) {
      segmentBoxes1[i] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
      segmentBoxes2[i] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
      LineSegment seg = path.getSegment(i);
      // Each segment's distance is the previous layout's distance, unless targetQuadrant is 2 or
      // there is no previous layout. In those cases it is the default distance for side 0, or the
      // signed gap between the given box and that segment.
      distance[i] = (2 != targetQuadrant && previousLayout != null) ? previousLayout.getDistance() : ((getSide() == 0) ? getDistance() : labelAngleDelta(box, seg));
      layoutSegment(path, i, box.getSize(), edge, source, target, segmentBoxes1[i], segmentBoxes2[i], distance[i]);
      if (flag != 0)
        break;
    }
    int segmentIndex;
    if (flag != 0) {
      segmentIndex = targetQuadrant + 1;
    } else {
      for (int j = 0; j < segCount - 1; j++) {
        if (targetQuadrant != 1 || (targetQuadrant == 1 && preferredSegmentIndex == j)) {
          Point oa1 = segmentBoxes1[j].getCenter();
          Point oa2 = segmentBoxes2[j].getCenter();
          if (Point.distance(oa1, oa2) < 1.0E-4D) {
            Vector2D u = path.getSegment(j).toVector();
            u.normalize();
            oa2 = Vector2D.add(oa2, u);
          }
          // The box center is projected onto the line between the anchors. For oa1 (0,0), oa2
          // (100,0) and a center at (25,40), mp is (25,0) and the ratio is 25/100 = 0.25.
          Point mp = projectPoint(p, oa1, new Vector2D(oa2, oa1));
          double segDx = mp.x - oa1.x;
          double segDy = mp.y - oa1.y;
          double segmentDx = oa2.x - oa1.x;
          double segmentDy = oa2.y - oa1.y;
          if (segmentDx == 0.0D && segmentDy == 0.0D) {
            segmentDx = 1.0D;
            segmentDy = 0.0D;
          }
          double ratio;
          // Near-axis-parallel spans use the single axis that is well defined; otherwise the two
          // per-axis ratios are averaged.
          if (segmentDx < 1.0E-4D && segmentDx > -1.0E-4D) {
            ratio = segDy / segmentDy;
          } else if (segmentDy < 1.0E-4D && segmentDy > -1.0E-4D) {
            ratio = segDx / segmentDx;
          } else {
            ratio = (segDx / segmentDx + segDy / segmentDy) / 2.0D;
          }
          double[] ratios1 = computeSegmentRatios(j, path, segmentBoxes1, segmentBoxes2);
          if (ratio < 0.0D)
            ratio = -Math.sqrt(segDx * segDx + segDy * segDy);
          // With a previous layout, the ratio is raised to the allowed lower limit. On the
          // preferred segment, a previous negative ratio also widens that limit instead.
          if (2 != targetQuadrant && previousLayout != null) {
            if (preferredSegmentIndex == j && previousLayout.getRatio() < 0.0D) {
              ratio = Math.max(ratio, previousLayout.getRatio());
              ratios1[0] = Math.min(ratios1[0], previousLayout.getRatio());
            } else {
              ratio = Math.max(ratios1[0], ratio);
            }
          }
          if (ratio > 1.0D) {
            double dx = oa2.x - mp.x;
            double dy = oa2.y - mp.y;
            // A projection past the end becomes the absolute distance beyond oa2, kept above 1 so
            // it is read as a distance and not as a fraction.
            ratio = Math.max(Math.sqrt(dx * dx + dy * dy), 1.0000001D);
          }
          if (2 != targetQuadrant && previousLayout != null) {
            if (preferredSegmentIndex == j && previousLayout.getRatio() > 1.0D) {
              ratio = Math.min(ratio, previousLayout.getRatio());
              ratios1[1] = Math.max(ratios1[1], previousLayout.getRatio());
            } else {
              ratio = Math.min(ratios1[1], ratio);
            }
          }
          int candidateIndex;
          // Ratios past the end, and anything on the last segment, use a negative index counted
          // from the end. With segCount 4, j = 2 gives 2 + 1 − 4 = -1.
          if (!(ratio > 1.0D) && j != segCount - 2) {
            candidateIndex = j;
          } else {
            candidateIndex = j + 1 - segCount;
          }
          EdgeLabelModel.ModelParameter p2 = new EdgeLabelModel.ModelParameter(candidateIndex, ratio, distance[j], isUseDirectDistance(), getSide(), getAngleOffset());
          // Each candidate is routed back through routeEdge, and the distance from its box center
          // to the given center is the main criterion.
          double distance1 = Point.distance(routeEdge(box.getSize(), edge, source, target, p2).getCenter(), p);
          double score = Math.abs(p2.getDistance());
          LineSegment seg = path.getSegment(j);
          double maxDistance = seg.length();
          Point projected = projectPoint(p, seg.getStart(), seg.toVector());
          double dist1 = Point.distance(oa1, projected);
          double dist2 = Point.distance(oa2, projected);
          // When the projection falls beyond the segment's length from one anchor, 1.1 times its
          // distance to the nearer anchor is added, which favors segments the box actually lies
          // along.
          if (dist1 > maxDistance && dist2 < dist1) {
            score += 1.1D * Math.abs(dist2);
          } else if (dist2 > maxDistance && dist1 < dist2) {
            score += 1.1D * Math.abs(dist1);
          }
          if (targetQuadrant == 2 && preferredSegmentIndex != j)
            score += 5.0D;
          // A candidate wins if it is closer by more than 1e-4. Near-exact matches under 1e-4 are
          // decided by the lower score.
          if (distance1 + 1.0E-4D < bestDistance || (distance1 < 1.0E-4D && score < bestScore)) {
            best = p2;
            bestDistance = distance1;
            bestScore = score;
            ratios = ratios1;
          }
        }
      }
      // A winner must exist at this point. The chosen index is converted back to a non-negative
      // array index; -1 with segCount 4 becomes 2.
      if (best.getSegmentIndex() >= 0) {
        segmentIndex = best.getSegmentIndex();
      } else {
        segmentIndex = best.getSegmentIndex() + segCount - 1;
      }
    }
    OrientedRectangle startBox = segmentBoxes1[segmentIndex];
    OrientedRectangle endBox = segmentBoxes2[segmentIndex];
    Point oa1 = startBox.getCenter();
    Point oa2 = endBox.getCenter();
    // With no previous layout, the boxes are rebuilt using the winner's distance. The allowed
    // ratios are recomputed and widened so they always include the winner's own ratio.
    if (previousLayout == null) {
      OrientedRectangle[] segmentBoxes1Detailed = new OrientedRectangle[path.pointCount() - 1];
      OrientedRectangle[] segmentBoxes2Detailed = new OrientedRectangle[path.pointCount() - 1];
      double[] detailedDistance = new double[path.pointCount() - 1];
      detailed: {
        for (int k = 0; k < segCount - 1; k++) {
          segmentBoxes1Detailed[k] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
          segmentBoxes2Detailed[k] = new OrientedRectangle(0.0D, 0.0D, 0.0D, 0.0D);
          LineSegment seg = path.getSegment(k);
          if (flag != 0) {
            detailedDistance[k] = Math.max(ratios[1], best.getRatio());
            break detailed;
          }
          detailedDistance[k] = (best != null) ? best.getDistance() : ((getSide() == 0) ? getDistance() : labelAngleDelta(box, seg));
          layoutSegment(path, k, box.getSize(), edge, source, target, segmentBoxes1Detailed[k], segmentBoxes2Detailed[k], best.getDistance());
        }
        ratios = computeSegmentRatios(segmentIndex, path, segmentBoxes1Detailed, segmentBoxes2Detailed);
        if (best.getRatio() < 0.0D)
          ratios[0] = Math.min(ratios[0], best.getRatio());
        if (best.getRatio() > 1.0D)
          ratios[1] = Math.max(ratios[1], best.getRatio());
        ratios[0] = Math.min(ratios[0], best.getRatio());
        ratios[1] = Math.max(ratios[1], best.getRatio());
      }
    }
    // Holds the x and y of the lower anchor limit followed by the upper one, and is stored into
    // the parameter with setRange.
    double[] result = new double[4];
    lower: {
      // A negative lower limit is an absolute distance, so it is applied along the unit direction
      // between the anchors rather than as a fraction of the span.
      if (ratios[0] < 0.0D) {
        Vector2D v = new Vector2D(oa2, oa1);
        v.normalize();
        v.scale(ratios[0]);
        result[0] = oa1.getX() + v.getX();
        result[1] = oa1.getY() + v.getY();
        if (flag == 0)
          break lower;
      }
      // A positive lower limit is a fraction from oa1 toward oa2; zero leaves the start at oa1.
      if (ratios[0] > 0.0D) {
        double dx = oa2.getX() - oa1.getX();
        double dy = oa2.getY() - oa1.getY();
        result[0] = oa1.getX() + dx * ratios[0];
        result[1] = oa1.getY() + dy * ratios[0];
        if (flag != 0) {
          result[0] = oa1.getX();
          result[1] = oa1.getY();
        }
      } else {
        result[0] = oa1.getX();
        result[1] = oa1.getY();
      }
    }
    upper: {
      // An upper limit above 1 is likewise an absolute distance applied to oa2 along the unit
      // direction.
      if (ratios[1] > 1.0D) {
        Vector2D v = new Vector2D(oa2, oa1);
        v.normalize();
        v.scale(ratios[1]);
        result[2] = oa2.getX() + v.getX();
        result[3] = oa2.getY() + v.getY();
        if (flag == 0)
          break upper;
      }
      if (ratios[1] < 1.0D) {
        double dx = oa2.getX() - oa1.getX();
        double dy = oa2.getY() - oa1.getY();
        result[2] = oa1.getX() + dx * ratios[1];
        result[3] = oa1.getY() + dy * ratios[1];
        if (flag != 0) {
          result[2] = oa2.getX();
          result[3] = oa2.getY();
        }
      } else {
        result[2] = oa2.getX();
        result[3] = oa2.getY();
      }
    }
    // For node labels a new parameter is returned, with the angle offset taken relative to the
    // chosen segment's direction. The % keeps the sign, so the value can be negative. Otherwise
    // the winning parameter itself gets the range and is returned.
    if (isNodeLabel) {
      LineSegment seg = path.getSegment(segmentIndex);
      double angleCompensation = (best.getAngleOffset() - Vector2D.angle(new Vector2D(1.0D, 0.0D), seg.toVector())) % 6.283185307179586D;
      EdgeLabelModel.ModelParameter retVal = new EdgeLabelModel.ModelParameter(best.getSegmentIndex(), best.getRatio(), best.getDistance(), best.isUseDirectDistance(), best.getSide(), angleCompensation);
      retVal.setRange(result[0], result[1], result[2], result[3]);
      return retVal;
    }
    best.setRange(result[0], result[1], result[2], result[3]);
    return best;
  }

  /**
   * Signed gap between the box and the segment line, from the corners of a copy rotated as
   * placement would rotate it, or from the center with direct distance. The result is negative
   * when the angle from the segment to its start-to-center vector exceeds π.
   */
  private double labelAngleDelta(OrientedRectangle box, LineSegment seg) {
    OrientedRectangle finalBox = new OrientedRectangle(box);
    Point point = box.getCenter();
    if (isAdjustAngle()) {
      finalBox.setAngle(normalizeAngle(Vector2D.angle(seg.toVector(), unitVector) - finalBox.getAngle()));
      finalBox.setCenterPoint(point);
    }
    double sdAngle = Vector2D.angle(seg.toVector(), (new LineSegment(seg.getStart(), point)).toVector());
    double distanceBox = this.useDirectDistance ? distanceToLine(seg, point) : minDistanceToBox(seg, finalBox);
    if (sdAngle > 3.141592653589793D)
      return -distanceBox;
    return distanceBox;
  }

  /**
   * Orthogonal projection onto the line. The point (3,4) with line point (0,0) and direction (2,0)
   * gives k = 6/4 = 1.5, so the result is (3,0).
   */
  private static Point projectPoint(Point point, Point linePoint, Vector2D lineDirection) {
    double lpx = linePoint.x;
    double lpy = linePoint.y;
    double vx = point.x - lpx;
    double vy = point.y - lpy;
    double ldx = lineDirection.getX();
    double ldy = lineDirection.getY();
    double dot = vx * ldx + vy * ldy;
    double dot2 = ldx * ldx + ldy * ldy;
    double k = dot / dot2;
    return new Point(lpx + k * ldx, lpy + k * ldy);
  }

  /**
   * Fills the caller's two boxes with this segment's start and end placements, using the same
   * angle and node pull-back rules as routeEdge. A zero-length segment here gets a 1e-4 direction
   * step.
   */
  private void layoutSegment(PointPath path, int segindex, Size reference, EdgeLayout edge, NodeLayout source, NodeLayout target, OrientedRectangle segmentBox1, OrientedRectangle segmentBox2, double distance) {
    LineSegment seg = path.getSegment(segindex);
    Point p1 = seg.getStart();
    Point p2 = seg.getEnd();
    if (seg.length() == 0.0D) {
      double ex = source.getX() + source.getWidth() * 0.5D + edge.getSourcePoint().x - (target.getX() + target.getWidth() * 0.5D + edge.getTargetPoint().x);
      double getY2 = source.getY() + source.getHeight() * 0.5D + edge.getSourcePoint().y - (target.getY() + target.getHeight() * 0.5D + edge.getTargetPoint().y);
      if (ex == 0.0D && getY2 == 0.0D && ControlFlags.flag == 0) {
        p2 = new Point(p1.x + 1.0E-4D, p1.y);
      } else {
        double d = Math.sqrt(ex * ex + getY2 * getY2);
        p2 = new Point(p1.x + 1.0E-4D * ex / d, p1.y + 1.0E-4D * getY2 / d);
      }
      seg = new LineSegment(p1, p2);
    }
    double angle = 6.283185307179586D - this.angleOffset;
    if (this.adjustAngle)
      angle = normalizeAngle(Vector2D.angle(seg.toVector(), unitVector) - this.angleOffset);
    segmentBox1.setSize(reference);
    segmentBox1.setAngle(angle);
    placeAtEnd(segmentBox1, seg, p1, distance);
    if (segindex == 0 && intersectsNode(source, segmentBox1))
      placeAtTarget(segmentBox1, seg, source, distance);
    segmentBox2.setSize(reference);
    segmentBox2.setAngle(angle);
    placeAtEnd(segmentBox2, seg, p2, distance);
    // The end box is pulled back only on the last segment, the only one that touches the target
    // node.
    if (segindex == path.pointCount() - 2 && intersectsNode(target, segmentBox2))
      placeAtSource(segmentBox2, seg, target, distance);
  }

  private boolean intersectsNode(NodeLayout node, OrientedRectangle box) {
    // The 5.0 passed to intersects matches the 5-unit node margin used in computeLabelPoint.
    return OrientedRectangle.intersects(box, new Rect(node.getX(), node.getY(), node.getWidth(), node.getHeight()), 5.0D);
  }
}
