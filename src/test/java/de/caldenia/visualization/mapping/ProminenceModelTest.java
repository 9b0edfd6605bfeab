/*
 * Checks how ProminenceModel treats a node of weight 0 beside one of weight 5. The zero-weight
 * node, created first, must be among the non-positive nodes and must get a distance value of 1.0.
 */
package de.caldenia.visualization.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class ProminenceModelTest {

  @SuppressWarnings("unchecked")
  @Test
  public void putsAFirstVisitedZeroWeightNodeOnTheLowerLayer() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node zero = graph.createNode();
    Node high = graph.createNode();
    AttributeInterface<Node> weight = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    // 0.0 is the boundary case: it is not positive, so it belongs to the non-positive set.
    weight.set(zero, 0.0);
    weight.set(high, 5.0);

    ProminenceModel model = new ProminenceModel(network, weight);

    assertTrue(model.getNonPositiveNodes().contains(zero));
    assertEquals(1.0, model.getDistance().getDouble(zero), 1e-9);
  }
}
