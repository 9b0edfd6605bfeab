package org.calderio.graphml.r;

import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;

/**
 * Strategy for splitting long edges before further layout steps
 * and merging them back afterwards.
 */
interface LongEdgeHandler
{
  /**
   * Split all edges that cross more than one layer into segments
   * of unit length by inserting dummy nodes.
   */
  void splitLongEdges(LayoutGraph graph, NodeMap nodeLayer, NodeMap dummyNodes);

  /**
   * Restore the original long edges by removing dummy nodes and
   * merging the resulting edge chains back into single edges.
   */
  void mergeLongEdges(LayoutGraph graph, NodeMap nodeLayer, NodeMap dummyNodes);
}
