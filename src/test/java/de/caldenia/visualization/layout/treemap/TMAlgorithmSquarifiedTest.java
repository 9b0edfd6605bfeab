/*
 * Checks that TMAlgorithmSquarified, laying out three leaves weighted 1, 2 and 3 in a 600x400 area
 * with no border, gives node rectangles that fill the area together and each take an area in
 * proportion to its weight.
 */
package de.caldenia.visualization.layout.treemap;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class TMAlgorithmSquarifiedTest {

  @SuppressWarnings("unchecked")
  @Test
  public void leafAreasFollowTheirWeights() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] leaves = { graph.createNode(), graph.createNode(), graph.createNode() };
    AttributeInterface<Node> size = (AttributeInterface<Node>) network.getNodeAttributeManager()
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
    // Border 0 leaves the whole 240000 area to the leaves, which the total check needs.
    treemap.setBorder(0);
    treemap.doLayout();

    double total = 0;
    for (Node leaf : leaves) {
      total += graph.getWidth(leaf) * graph.getHeight(leaf);
    }
    assertEquals(600 * 400, total, 1e-6);
    for (int i = 0; i < leaves.length; i++) {
      // The weights sum to 6, so the leaves expect 1/6, 2/6 and 3/6 of 240000: 40000, 80000 and
      // 120000.
      assertEquals(weights[i] / 6 * 600 * 400, graph.getWidth(leaves[i]) * graph.getHeight(leaves[i]), 1e-6);
    }
  }
}
