// Stand-in for the missing graph library: node filter, written from its callers.
package org.calderio.graphml.q;

import org.calderio.graphml.h.Node;

public interface NodeFilter {

  /** True if the node is to be left out. */
  boolean isExcluded(Node node);
}
