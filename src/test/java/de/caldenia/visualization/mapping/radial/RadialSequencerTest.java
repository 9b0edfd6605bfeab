package de.caldenia.visualization.mapping.radial;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.visualization.mapping.ProminenceModel;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashSet;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class RadialSequencerTest {

  @SuppressWarnings("unchecked")
  @Test
  public void improvedSequenceHoldsTheNetworksNodes() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.setCenter(a, 0, 10);
    graph.setCenter(b, 10, 0);
    graph.setCenter(c, 0, -10);
    network.createEdge(a, b, true);
    network.createEdge(b, c, true);
    AttributeInterface<p> weight = (AttributeInterface<p>) network.getNodeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    AttributeInterface<d> edgeWeight = (AttributeInterface<d>) network.getEdgeAttributeManager()
        .createAttribute("edgeWeight", AttributeStructure.AttributeType.Decimal);
    for (d e : graph.getEdgeArray()) {
      edgeWeight.set(e, 1.0);
    }

    RadialSequencer sequencer = new RadialSequencer();
    sequencer.setModel(new ProminenceModel(network, weight));
    sequencer.setEdgeWeight(edgeWeight);
    sequencer.setCenter(new Point(0, 0));
    sequencer.setScope(RadialVisualization.Scope.IMPROVE);

    assertEquals(new HashSet<p>(Arrays.asList(a, b, c)), new HashSet<p>(sequencer.getNodeSequence()));
  }
}
