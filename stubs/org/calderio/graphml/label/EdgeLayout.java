// Stand-in for the missing graph library: layout of one edge (ports and bends), written from its callers.
// Ports are offsets from the centre of the source / target node; bends are absolute points.
package org.calderio.graphml.label;

import org.calderio.graphml.i.Point;

public interface EdgeLayout {
  /** Offset of the source port from the centre of the source node. */
  Point getSourcePoint();

  /** Offset of the target port from the centre of the target node. */
  Point getTargetPoint();

  void setSourcePoint(Point offset);

  void setTargetPoint(Point offset);

  int pointCount();

  Point getPoint(int index);

  void setPoint(int index, double x, double y);

  void addPoint(double x, double y);

  void clearPoints();
}
