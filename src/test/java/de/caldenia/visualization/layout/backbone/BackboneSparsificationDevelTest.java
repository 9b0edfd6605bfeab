package de.caldenia.visualization.layout.backbone;

import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class BackboneSparsificationDevelTest {

  @Test
  public void fullPercentageKeepsTheLightestEdge() {
    Network net = new SimpleMediator(new String[0]).createNetwork();
    AttributeInterface<d> weight = net.getEdgeAttributeManager().createAttribute("w", AttributeType.Decimal);
    V graph = net.getGraph2D();
    p a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
    weight.set(net.createEdge(a, b, false), 3.0);
    weight.set(net.createEdge(b, c, false), 2.0);
    d lightest = net.createEdge(a, c, false);
    weight.set(lightest, 1.0);

    BackboneSparsificationDevel algo = new BackboneSparsificationDevel();
    algo.setNetwork(net);
    algo.setEdgeWeight(weight);
    algo.setKeepConnectivity(false);
    algo.setThresholdType(BackboneSparsificationDevel.ThresholdType.Percentage);
    algo.setPercentage(1.0);
    algo.doAnalysis();

    assertTrue(algo.getEdgeResult().getBool(lightest));
  }
}
