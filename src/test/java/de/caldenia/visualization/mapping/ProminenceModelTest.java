package de.caldenia.visualization.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ProminenceModelTest {

  @SuppressWarnings("unchecked")
  @Test
  public void putsAFirstVisitedZeroWeightNodeOnTheLowerLayer() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p zero = graph.createNode();
    p high = graph.createNode();
    AttributeInterface<p> weight = (AttributeInterface<p>) network.getNodeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    weight.set(zero, 0.0);
    weight.set(high, 5.0);

    ProminenceModel model = new ProminenceModel(network, weight);

    assertTrue(model.getNonPositiveNodes().contains(zero));
    assertEquals(1.0, model.getDistance().getDouble(zero), 1e-9);
  }
}
