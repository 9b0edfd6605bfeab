// Stand-in for the missing graph library: node filter, written from its callers.
package org.calderio.graphml.q;

import org.calderio.graphml.h.p;

public interface c {

  /** True if the node is to be left out. */
  boolean d(p node);
}
