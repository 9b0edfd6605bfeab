package de.caldenia.visualization.layout.treemap;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class TMAlgorithmSquarifiedTest {

  @SuppressWarnings("unchecked")
  @Test
  public void leafAreasFollowTheirWeights() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p[] leaves = { graph.createNode(), graph.createNode(), graph.createNode() };
    AttributeInterface<p> size = (AttributeInterface<p>) network.getNodeAttributeManager()
        .createAttribute("size", AttributeStructure.AttributeType.Decimal);
    double[] weights = { 1, 2, 3 };
    for (int i = 0; i < leaves.length; i++) {
      size.set(leaves[i], weights[i]);
    }

    TMAlgorithmSquarified treemap = new TMAlgorithmSquarified();
    treemap.setNetwork(network);
    treemap.setWeight(size);
    treemap.setWidth(600);
    treemap.setHeight(400);
    treemap.setBorder(0);
    treemap.doLayout();

    double total = 0;
    for (p leaf : leaves) {
      total += graph.getWidth(leaf) * graph.getHeight(leaf);
    }
    assertEquals(600 * 400, total, 1e-6);
    for (int i = 0; i < leaves.length; i++) {
      assertEquals(weights[i] / 6 * 600 * 400, graph.getWidth(leaves[i]) * graph.getHeight(leaves[i]), 1e-6);
    }
  }
}
