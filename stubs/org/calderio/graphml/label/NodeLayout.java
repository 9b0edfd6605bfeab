// Stand-in for the missing graph library: layout (box) of one node, written from its callers.
// Also reached as base.NodeLayout by the in-tree library files.
package org.calderio.graphml.label;

public interface NodeLayout {
  /** x of the upper left corner. */
  double getX();

  /** y of the upper left corner. */
  double getY();

  double getWidth();

  double getHeight();

  void setSize(double width, double height);

  /** Moves the upper left corner to (x, y). */
  void setLocation(double x, double y);
}
