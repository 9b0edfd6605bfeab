// Stand-in for the missing graph library: layout of one edge (ports and bends), written from its callers.
// Ports are offsets from the centre of the source / target node; bends are absolute points.
package org.calderio.graphml.label;

import org.calderio.graphml.i.m;

public interface EdgeLayout {
  /** Offset of the source port from the centre of the source node. */
  m getSourcePoint();

  /** Offset of the target port from the centre of the target node. */
  m getTargetPoint();

  void setSourcePoint(m offset);

  void setTargetPoint(m offset);

  int pointCount();

  m getPoint(int index);

  void setPoint(int index, double x, double y);

  void addPoint(double x, double y);

  void clearPoints();
}
