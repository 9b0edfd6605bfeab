package org.calderio.graphml.r;

import org.calderio.graphml.h.s;
import org.calderio.graphml.label.Q;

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
  void splitLongEdges(Q graph, s nodeLayer, s dummyNodes);

  /**
   * Restore the original long edges by removing dummy nodes and
   * merging the resulting edge chains back into single edges.
   */
  void mergeLongEdges(Q graph, s nodeLayer, s dummyNodes);
}
