// Stand-in for the missing graph library: computes the bounds of a (group) node from the graph, written from its callers.
package org.calderio.graphml.layout;

import java.awt.geom.Rectangle2D;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.NodeLayout;

public interface BoundsCalculator {
  Rectangle2D calculateBounds(LayoutGraph graph, Node node, NodeLayout nodeLayout);
}
