/*
 * Computes Borgatti's eta for networks whose nodes carry an integer group label and whose links
 * are undirected and unweighted. The helper builds the network, labels the nodes by position, and
 * points the algorithm at the label attribute and at a target name. It then runs the algorithm and
 * reads the result back as a network attribute under that name. One test bounds eta for a clearly
 * grouped network, and the other pins an exact value.
 */
package de.caldenia.analysis.networkcentrality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.junit.Test;

/** Borgatti's eta of the network card, which passes node labels but no link weights. */
public class BorgattiPearsonTest {

  /** two triangles joined by one link, labelled by triangle: linked and same label correlate */
  @Test
  public void etaOfTwoTriangles() {
    double eta = eta(6, new int[][] { {0, 1}, {1, 2}, {2, 0}, {3, 4}, {4, 5}, {5, 3}, {2, 3} });
    // The link 2-3 joins nodes with different labels, so the correlation stays below 1.
    assertTrue(eta > 0.85 && eta < 1);
  }

  /** one triangle and a pendant node, labelled 0 0 0 1: Pearson's r over all 16 pairs is sqrt(5)/3 */
  @Test
  public void etaIsPearsonsROverAllPairs() {
    // sqrt(5)/3 is Pearson's r over 16 pairs of which 12 are linked, 10 share a label and 10 are
    // both, as when each node's pair with itself counts as linked: (10/16 - 12/16 * 10/16) /
    // sqrt(12/16 * 4/16 * 10/16 * 6/16).
    assertEquals(Math.sqrt(5) / 3, eta(4, new int[][] { {0, 1}, {1, 2}, {2, 0}, {2, 3} }), 1e-9);
  }

  /** eta of n nodes, labelled 0 for the first three and 1 for the others, with the given links */
  private double eta(int n, int[][] links) {
    Network net = new DefaultNetwork();
    Node[] v = new Node[n];
    AttributeInterface<Node> group = net.getNodeAttributeManager().createAttribute("group",
        AttributeStructure.AttributeType.Integer);
    for (int i = 0; i < n; i++) {
      v[i] = net.getGraph2D().createNode();
      // Integer division gives nodes 0 to 2 the label 0, and node 3 and later nodes the label 1.
      group.set(v[i], i / 3);
    }
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    BorgattiPearson algo = new BorgattiPearson();
    algo.setTargetAttributeName("eta");
    algo.setClusterAttribute(group);
    algo.setNetwork(net);
    algo.doAnalysis();
    // The result is read under the name that was passed to setTargetAttributeName.
    return ((Number) ((NetworkAttribute) net.getNetworkAttributeManager()
        .getAttribute("eta")).get()).doubleValue();
  }
}
