/*
 * Runs BackboneSparsificationDevel on a triangle with edge weights 3, 2 and 1. Connectivity
 * keeping is off and the threshold is a percentage of 1.0. The test checks that the edge of weight
 * 1 is marked true in the boolean edge result.
 */
package de.caldenia.visualization.layout.backbone;

import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class BackboneSparsificationDevelTest {

  @Test
  public void fullPercentageKeepsTheLightestEdge() {
    Network net = new SimpleMediator(new String[0]).createNetwork();
    AttributeInterface<Edge> weight = net.getEdgeAttributeManager().createAttribute("w", AttributeType.Decimal);
    Graph2D graph = net.getGraph2D();
    Node a = graph.createNode(), b = graph.createNode(), c = graph.createNode();
    weight.set(net.createEdge(a, b, false), 3.0);
    weight.set(net.createEdge(b, c, false), 2.0);
    // The lightest edge is kept in a variable because it is the one the assertion reads.
    Edge lightest = net.createEdge(a, c, false);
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
