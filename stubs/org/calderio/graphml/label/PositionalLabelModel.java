// Stand-in for the missing graph library: places an edge label at a relative position on one segment of the
// edge path, beside it or on it, written from its callers. Mode 0 keeps label boxes upright; mode 1 turns them
// along the segment.
package org.calderio.graphml.label;

import org.calderio.graphml.geom.LineSegment;
import org.calderio.graphml.geom.OrientedRectangle;
import org.calderio.graphml.geom.PointPath;
import org.calderio.graphml.geom.Vector2D;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.i.Size;

public class PositionalLabelModel {

  /** Side values: 0 left of the segment, 1 right of it, 2 on it. */
  static final byte LEFT = 0;
  static final byte RIGHT = 1;
  static final byte ON_EDGE = 2;

  /** A place on the edge path. */
  public static class Placement {
    final int segmentIndex;
    final double ratio;
    final Vector2D offset;
    final byte side;
    final double position;

    public Placement(int segmentIndex, double ratio, Vector2D offset, byte side, double position) {
      this.segmentIndex = segmentIndex;
      this.ratio = ratio;
      this.offset = offset;
      this.side = side;
      this.position = position;
    }
  }

  /** Model parameter: the relative position along the edge (0 source end, 1 target end). */
  public static class Parameter {
    private final double position;

    public Parameter(double position) {
      this.position = position;
    }

    public double getPosition() {
      return position;
    }
  }

  private final byte mode;

  public PositionalLabelModel(byte mode) {
    this.mode = mode;
  }

  /**
   * Direction from the segment (dx, dy) to the label centre: the left or right normal of the segment,
   * and for a label on the segment the left normal as well.
   */
  public Vector2D createDirection(double dx, double dy, double width, double height, byte side) {
    if (side == RIGHT) {
      return new Vector2D(-dy, dx);
    }
    return new Vector2D(dy, -dx);
  }

  /**
   * The box of the given size at the placement: its centre is the point at the ratio on the segment,
   * moved by the offset and by half the box extent in that direction (not moved for labels on the
   * segment).
   */
  public OrientedRectangle createLabelBox(Size size, EdgeLayout edge, NodeLayout source, NodeLayout target, Placement placement) {
    PointPath path = EdgePathUtil.computePath(edge, source, target, 0.0);
    LineSegment seg = path.getSegment(Math.max(0, Math.min(placement.segmentIndex, path.segmentCount() - 1)));
    OrientedRectangle box = new OrientedRectangle(new Point(0, 0), size);
    if (seg == null) {
      box.setCenter(source.getX() + source.getWidth() / 2, source.getY() + source.getHeight() / 2);
      return box;
    }
    Point s = seg.getStart();
    Point e = seg.getEnd();
    double px = s.x + placement.ratio * (e.x - s.x);
    double py = s.y + placement.ratio * (e.y - s.y);
    if (mode == 1 && seg.length() > 0) {
      Vector2D up = new Vector2D(e.y - s.y, s.x - e.x);
      box.setUpVector(up.getX(), up.getY());
    }
    if (placement.side != ON_EDGE && placement.offset != null) {
      Vector2D unit = new Vector2D(placement.offset.getX(), placement.offset.getY());
      unit.normalize();
      double half = Math.abs(unit.getX()) * size.width / 2 + Math.abs(unit.getY()) * size.height / 2;
      px += placement.offset.getX() + unit.getX() * half;
      py += placement.offset.getY() + unit.getY() * half;
    }
    box.setCenter(px, py);
    return box;
  }
}
