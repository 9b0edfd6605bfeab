/*
 * Checks that CONCOR block numbers on a star keep the centre apart from the leaves when three
 * splits are requested.
 */
package de.caldenia.analysis.centrality;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.junit.Test;

/** CONCOR blocks, as the indices card runs them with a number of splits. */
public class ConcorTest {

  /** a star of 4 leaves: the centre splits off alone, so a third split changes nothing */
  @Test
  public void starKeepsItsBlocksWithThreeSplits() {
    Network net = new DefaultNetwork();
    Node centre = net.getGraph2D().createNode();
    Node[] leaves = new Node[4];
    for (int i = 0; i < leaves.length; i++) {
      // Each leaf is created inline and linked undirected to the centre.
      net.createEdge(centre, leaves[i] = net.getGraph2D().createNode(), false);
    }
    Concor algo = new Concor();
    algo.setSplit(3);
    algo.setNetwork(net);
    algo.doAnalysis();
    // The centre gets a block number of its own, and all four leaves share another one.
    assertEquals(1, algo.getNodeResult().getInt(centre));
    for (Node leaf : leaves) {
      assertEquals(4, algo.getNodeResult().getInt(leaf));
    }
  }
}
