// Stand-in for the missing graph library: factory of a hierarchy manager: holds the realizers
// given to new group nodes and folder nodes, written from its callers.
package org.calderio.graphml.Q;

import org.calderio.graphml.P.bO;

public class c implements org.calderio.graphml.h.l {
  private bO groupNodeRealizer = new k();
  private bO folderNodeRealizer = new k(true);

  /** Realizer copied for new group nodes. */
  public bO b() {
    return groupNodeRealizer;
  }

  public void b(bO r) {
    groupNodeRealizer = r;
  }

  public void a(bO r) {
    folderNodeRealizer = r;
  }
}
