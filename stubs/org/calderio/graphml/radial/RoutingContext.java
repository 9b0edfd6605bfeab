// Stand-in for the missing graph library: what a radial routing path works against: a box (min/max x and y), a
// pair of routing bounds (low, high) that the path moves, and a router that draws an edge, written from its callers.
package org.calderio.graphml.radial;

import org.calderio.graphml.label.EdgeLayout;

interface RoutingContext {

  /** Draws the route of an edge into its layout. */
  interface Router {
    void route(EdgeLayout edgeLayout);
  }

  double getMinX();

  double getMinY();

  double getMaxX();

  double getMaxY();

  /** Sets the bound pair; a path moves its current point with it: low is the x, high the y (see moveToSource). */
  void setBounds(double low, double high);

  double getLowBound();

  double getHighBound();

  Router getRouter();

  /** Writes the pending route points. */
  void flush();

  /** Forgets the bounds and pending points. */
  void reset();
}
