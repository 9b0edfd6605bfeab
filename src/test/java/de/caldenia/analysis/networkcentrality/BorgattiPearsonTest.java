package de.caldenia.analysis.networkcentrality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.p;
import org.junit.Test;

/** Borgatti's eta of the network card, which passes node labels but no link weights. */
public class BorgattiPearsonTest {

  /** two triangles joined by one link, labelled by triangle: linked and same label correlate */
  @Test
  public void etaOfTwoTriangles() {
    Network net = new DefaultNetwork();
    p[] v = new p[6];
    AttributeInterface<p> group = net.getNodeAttributeManager().createAttribute("group",
        AttributeStructure.AttributeType.Integer);
    for (int i = 0; i < 6; i++) {
      v[i] = net.getGraph2D().createNode();
      group.set(v[i], i / 3);
    }
    int[][] links = { {0, 1}, {1, 2}, {2, 0}, {3, 4}, {4, 5}, {5, 3}, {2, 3} };
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    BorgattiPearson algo = new BorgattiPearson();
    algo.setTargetAttributeName("eta");
    algo.setClusterAttribute(group);
    algo.setNetwork(net);
    algo.doAnalysis();
    double eta = ((Number) ((NetworkAttribute) net.getNetworkAttributeManager()
        .getAttribute("eta")).get()).doubleValue();
    assertTrue(eta > 0.85 && eta < 1);
  }

  /** one triangle and a pendant node, labelled 0 0 0 1: Pearson's r over all 16 pairs is sqrt(5)/3 */
  @Test
  public void etaIsPearsonsROverAllPairs() {
    Network net = new DefaultNetwork();
    p[] v = new p[4];
    AttributeInterface<p> group = net.getNodeAttributeManager().createAttribute("group",
        AttributeStructure.AttributeType.Integer);
    for (int i = 0; i < 4; i++) {
      v[i] = net.getGraph2D().createNode();
      group.set(v[i], i / 3);
    }
    int[][] links = { {0, 1}, {1, 2}, {2, 0}, {2, 3} };
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    BorgattiPearson algo = new BorgattiPearson();
    algo.setTargetAttributeName("eta");
    algo.setClusterAttribute(group);
    algo.setNetwork(net);
    algo.doAnalysis();
    assertEquals(Math.sqrt(5) / 3, ((Number) ((NetworkAttribute) net.getNetworkAttributeManager()
        .getAttribute("eta")).get()).doubleValue(), 1e-9);
  }
}
