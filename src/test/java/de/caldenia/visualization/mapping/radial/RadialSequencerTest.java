/*
 * Holds two radial-mapping tests on small networks. In the first, a RadialSequencer gets a
 * ProminenceModel, unit edge weights, a centre point and the IMPROVE scope, and its node sequence
 * must contain exactly the network's three nodes. In the second, RadialLevelLayouterModule lays
 * out a graph whose nodes carry level and pos attributes. The single level-1 node must end up
 * equidistant from the two level-2 nodes.
 */
package de.caldenia.visualization.mapping.radial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.visualization.mapping.ProminenceModel;

import java.awt.Point;
import java.util.Arrays;
import java.util.HashSet;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.Graph2DView;

public class RadialSequencerTest {

  @SuppressWarnings("unchecked")
  @Test
  public void improvedSequenceHoldsTheNetworksNodes() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.setCenter(a, 0, 10);
    graph.setCenter(b, 10, 0);
    graph.setCenter(c, 0, -10);
    network.createEdge(a, b, true);
    network.createEdge(b, c, true);
    // The node weight attribute is created but never given values before it reaches the
    // ProminenceModel.
    AttributeInterface<Node> weight = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    AttributeInterface<Edge> edgeWeight = (AttributeInterface<Edge>) network.getEdgeAttributeManager()
        .createAttribute("edgeWeight", AttributeStructure.AttributeType.Decimal);
    for (Edge e : graph.getEdgeArray()) {
      edgeWeight.set(e, 1.0);
    }

    RadialSequencer sequencer = new RadialSequencer();
    sequencer.setModel(new ProminenceModel(network, weight));
    sequencer.setEdgeWeight(edgeWeight);
    sequencer.setCenter(new Point(0, 0));
    sequencer.setScope(RadialVisualization.Scope.IMPROVE);

    // Comparing as sets checks membership only, so the order of the sequence and any repeated
    // nodes are not tested.
    assertEquals(new HashSet<Node>(Arrays.asList(a, b, c)), new HashSet<Node>(sequencer.getNodeSequence()));
  }

  @SuppressWarnings("unchecked")
  @Test
  public void levelModulePlacesTheLevelsOnRingsAroundTheSoleFirstLevelNode() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    // The graph gets a 400x400 view before the layout module starts.
    new Graph2DView(graph).setSize(400, 400);
    AttributeInterface<Node> level = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("level", AttributeStructure.AttributeType.Integer);
    AttributeInterface<Node> pos = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("pos", AttributeStructure.AttributeType.Integer);
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    level.set(a, 1);
    level.set(b, 2);
    level.set(c, 2);
    // b and c share level 2 but get different pos values, 1 and 2.
    pos.set(a, 1);
    pos.set(b, 1);
    pos.set(c, 2);
    network.createEdge(a, b, true);
    network.createEdge(a, c, true);
    // The inner_seg edge attribute is created but left without values.
    network.getEdgeAttributeManager().createAttribute("inner_seg", AttributeStructure.AttributeType.Binary);

    new RadialLevelLayouterModule().start(graph);

    // a, alone on level 1, is the centre; b and c share the ring of level 2
    double toB = Math.hypot(graph.getCenterX(b) - graph.getCenterX(a), graph.getCenterY(b) - graph.getCenterY(a));
    double toC = Math.hypot(graph.getCenterX(c) - graph.getCenterX(a), graph.getCenterY(c) - graph.getCenterY(a));
    assertTrue(toB > 0);
    // The equal distances, within 1e-9, put b and c on one ring around a. toB > 0 rules out both
    // being placed on top of a.
    assertEquals(toB, toC, 1e-9);
  }
}
