/*
 * Runs role equivalence algorithms on small networks and checks which nodes end up with the same
 * role number. Both run methods build a fresh network, store its nodes in v and configure the
 * algorithm the same way: links count in both directions and there is no input partition. Only
 * then is the network set and the analysis started. Roles are compared only for equality, so any
 * numbering is accepted.
 */
package de.caldenia.analysis.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.caldenia.analysis.role.GroupRoleEquivalenceAlgorithm.EdgeDirection;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Role equivalence as the grouping card runs it (both directions, no input partition). */
public class RoleEquivalenceTest {

  private Node[] v;

  /**
   * Shortcut for networks of four nodes.
   */
  private NodeMap run(GroupRoleEquivalenceAlgorithm algo, int[][] links, boolean directed) {
    return run(algo, 4, links, directed);
  }

  private NodeMap run(GroupRoleEquivalenceAlgorithm algo, int n, int[][] links, boolean directed) {
    Network net = new DefaultNetwork();
    v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    for (int[] l : links) {
      // One directed flag holds for every link of the network.
      net.createEdge(v[l[0]], v[l[1]], directed);
    }
    algo.setEdgeDirection(EdgeDirection.IN_OUT);
    algo.setInputPartition(null);
    algo.setNetwork(net);
    algo.doAnalysis();
    return algo.getNodeResult();
  }

  /** on the path 0 - 1 - 2 - 3 the ends share a position, the inner nodes another */
  @Test
  public void exactInterior() {
    NodeMap r = run(new ExactInterior(), new int[][] { {0, 1}, {1, 2}, {2, 3} }, false);
    assertEquals(r.getInt(v[0]), r.getInt(v[3]));
    // The path mirrors onto itself, so the ends have one neighbour each and the inner nodes have
    // two.
    assertEquals(r.getInt(v[1]), r.getInt(v[2]));
    assertNotEquals(r.getInt(v[0]), r.getInt(v[1]));
  }

  /** in the directed star 0 -> 1, 2, 3 the receivers share a role, the sender has its own */
  @Test
  public void regularInterior() {
    NodeMap r = run(new RegularInterior(), new int[][] { {0, 1}, {0, 2}, {0, 3} }, true);
    assertEquals(r.getInt(v[1]), r.getInt(v[2]));
    assertEquals(r.getInt(v[1]), r.getInt(v[3]));
    // Node 0 only sends, and nodes 1 to 3 only receive.
    assertNotEquals(r.getInt(v[0]), r.getInt(v[1]));
  }

  /** senders 0, 4, 5, 6 to receivers 1, 2; the isolated node 3 shares no role with a receiver */
  @Test
  public void regularInteriorIsolatedNode() {
    // Seven nodes, so node 3 is created but gets no link.
    NodeMap r = run(new RegularInterior(), 7, new int[][] { {0, 1}, {4, 1}, {5, 2}, {6, 2} }, true);
    assertEquals(r.getInt(v[1]), r.getInt(v[2]));
    // Receivers 1 and 2 each get links from two senders, while node 3 has no links at all.
    assertNotEquals(r.getInt(v[1]), r.getInt(v[3]));
  }
}
