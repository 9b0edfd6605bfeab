package de.caldenia.analysis.networkcentrality;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class PseudoArboricityTest {

  /** the densest part has at most one link per node: a triangle with a pendant node */
  @Test
  public void triangleWithPendantGivesOne() {
    assertEquals(1, pseudoArboricity(4, new int[][] { {0, 1}, {1, 2}, {2, 0}, {2, 3} }));
  }

  /** the complete graph on four nodes has six links on four nodes, so it needs two */
  @Test
  public void completeGraphOnFourNodesGivesTwo() {
    assertEquals(2, pseudoArboricity(4, new int[][] { {0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3} }));
  }

  private int pseudoArboricity(int n, int[][] links) {
    Network net = new DefaultNetwork();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    PseudoArboricity algo = new PseudoArboricity();
    algo.setNetwork(net);
    algo.doAnalysis();
    return algo.getPseudoArboricity();
  }
}
