/*
 * Checks Burt's constraint with default settings on a ring of three undirected links, where
 * symmetry should give every node the same value.
 */
package de.caldenia.analysis.centrality;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Burt's constraint, as the node centrality card runs it (no link strength). */
public class BurtsConstraintTest {

  /** a triangle whose links are stored 0-1, 1-2, 2-0: every node has 2 * (1.5 / 2)^2 */
  @Test
  public void triangleNodesAreEquallyConstrained() {
    Network net = new DefaultNetwork();
    Node[] v = new Node[3];
    for (int i = 0; i < 3; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    for (int i = 0; i < 3; i++) {
      // Links v0-v1, v1-v2 and v2-v0, each undirected.
      net.createEdge(v[i], v[(i + 1) % 3], false);
    }
    BurtsConstraint algo = new BurtsConstraint();
    algo.setNetwork(net);
    algo.doAnalysis();
    NodeMap r = algo.getNodeResult();
    for (int i = 0; i < 3; i++) {
      // 1.5 / 2 = 0.75, squared is 0.5625, and twice that is 1.125 for each node.
      assertEquals(1.125, r.getDouble(v[i]), 1e-9);
    }
  }
}
