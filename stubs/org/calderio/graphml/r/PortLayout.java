// Stand-in for the missing graph library: the sides of a node on which the orthogonal edge router
// places ports and lays its loops, written from its callers.
// Side indices run clockwise from the top: 0 top, 1 right, 2 bottom, 3 left. Each side runs in the
// clockwise direction and is cut into three parts: "at" (next to the corner with the previous side),
// "main" (the middle) and "alt" (next to the corner with the following side). A part spreads its
// ports evenly (counted from its corner; the middle part from its start) and lays each new loop one
// spacing further out than the last.
package org.calderio.graphml.r;

import org.calderio.graphml.h.EdgeList;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.NodeLayout;
import org.calderio.graphml.label.PortData;

class PortLayout {

  /** Distance between the nested loops laid along one part of a side. */
  static final double SPACING = 20.0;

  /** Outward direction of side 0..3; the direction along side q is that of side q + 1. */
  private static final double[] OUT_X = { 0.0, 1.0, 0.0, -1.0 };
  private static final double[] OUT_Y = { -1.0, 0.0, 1.0, 0.0 };

  /**
   * The index (0 top, 1 right, 2 bottom, 3 left) of the given PortData side turned clockwise by the
   * given number of quarter turns. A port without a side counts as top.
   */
  static int rotateSide(byte side, int quarterTurns) {
    int index;
    switch (side) {
    case PortData.RIGHT:
      index = 1;
      break;
    case PortData.BOTTOM:
      index = 2;
      break;
    case PortData.LEFT:
      index = 3;
      break;
    default:
      index = 0;
    }
    return (index + quarterTurns) & 3;
  }

  /** The four sides (three parts each) of one node and the edges routed around it. */
  static final class NodePorts {
    /** The edges laid around this node. */
    final EdgeList edges = new EdgeList();

    private final PortSide[] parts = new PortSide[12];

    NodePorts(NodeLayout box) {
      for (int i = 0; i < parts.length; i++) {
        parts[i] = new PortSide(i / 3, i % 3);
      }
      setSize(box);
    }

    /** The part of side q next to its corner with side q - 1. */
    PortSide sideAt(int q) {
      return parts[q * 3];
    }

    /** The middle part of side q. */
    PortSide sideMain(int q) {
      return parts[q * 3 + 1];
    }

    /** The part of side q next to its corner with side q + 1. */
    PortSide sideAlt(int q) {
      return parts[q * 3 + 2];
    }

    /** Places the sides on the given node box. */
    void setSize(NodeLayout box) {
      for (PortSide part : parts) {
        part.place(box);
      }
    }

    /** Spreads the ports of every part over it by the number of edges listed there; no loop is laid yet. */
    void assignAll() {
      for (PortSide part : parts) {
        part.assign();
      }
    }

    /** Distance from side q of a new run along the whole side, outside every loop laid there so far. */
    double gap(int q) {
      PortSide at = sideAt(q), main = sideMain(q), alt = sideAlt(q);
      double d = Math.max(at.reach, Math.max(main.reach, alt.reach)) + SPACING;
      at.reach = d;
      main.reach = d;
      alt.reach = d;
      return d;
    }
  }

  /** One part of one side of a node. */
  static final class PortSide {
    private final int side;
    private final int part;

    /** The edges that take a port on this part (once for each end placed here). */
    final EdgeList edges = new EdgeList();

    /** Start of this part: odd sides keep this x all along, even sides this y. */
    double fixedX;
    double fixedY;

    private double length;
    private double step;
    private double reach;
    private int used;

    PortSide(int side, int part) {
      this.side = side;
      this.part = part;
    }

    void place(NodeLayout box) {
      double x = box.getX(), y = box.getY(), w = box.getWidth(), h = box.getHeight();
      double sideLength = (side & 1) == 0 ? w : h;
      // start corner of the side, clockwise
      double cx = side == 1 || side == 2 ? x + w : x;
      double cy = side >= 2 ? y + h : y;
      length = sideLength / 3.0;
      fixedX = cx + OUT_X[side + 1 & 3] * length * part;
      fixedY = cy + OUT_Y[side + 1 & 3] * length * part;
    }

    void assign() {
      step = length / (edges.size() + 1);
      used = 0;
      reach = 0.0;
    }

    /** The number of ports taken on this part. */
    int size() {
      return used;
    }

    /** The point of port number {@code port}, {@code offset} away from the side; that port is taken from now on. */
    Point pointAt(double port, double offset) {
      used = Math.max(used, (int) port + 1);
      return new Point(xAt(port, offset), yAt(port, offset));
    }

    double xAt(double port, double offset) {
      return fixedX + OUT_X[side + 1 & 3] * along(port) + OUT_X[side] * offset;
    }

    double yAt(double port, double offset) {
      return fixedY + OUT_Y[side + 1 & 3] * along(port) + OUT_Y[side] * offset;
    }

    /** Distance of a port from the start of this part; the "alt" part counts from its far corner. */
    private double along(double port) {
      double t = (port + 1.0) * step;
      return part == 2 ? length - t : t;
    }

    /** Distance from the side for the next loop laid along this part (one spacing beyond the last). */
    double getSpacing() {
      reach += SPACING;
      return reach;
    }

    /** Sets the distance from the side reached by the loops of this part. */
    void setSpacing(double distance) {
      reach = distance;
    }
  }
}
