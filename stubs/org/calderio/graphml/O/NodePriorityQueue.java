// Stand-in for the missing graph library: priority queue of nodes, written from its callers.
package org.calderio.graphml.O;

import org.calderio.graphml.h.Node;

public interface NodePriorityQueue {
  void add(Node node, double priority);

  boolean contains(Node node);

  void decreasePriority(Node node, double priority);

  boolean isEmpty();

  Node removeMin();
}
