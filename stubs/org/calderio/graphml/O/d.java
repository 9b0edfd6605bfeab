// Stand-in for the missing graph library: priority queue of nodes, written from its callers.
package org.calderio.graphml.O;

import org.calderio.graphml.h.p;

public interface d {
  void add(p node, double priority);

  boolean contains(p node);

  void decreasePriority(p node, double priority);

  boolean isEmpty();

  p removeMin();
}
