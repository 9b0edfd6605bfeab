// Stand-in for the missing graph library: computes the bounds of a (group) node from the graph, written from its callers.
package org.calderio.graphml.layout;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.p;
import org.calderio.graphml.label.Q;
import org.calderio.graphml.label.ac;

public interface BoundsCalculator {
  Rectangle2D calculateBounds(Q graph, p node, ac nodeLayout);
}
