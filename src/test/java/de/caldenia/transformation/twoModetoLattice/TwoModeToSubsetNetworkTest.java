/*
 * Sets up a two-mode network with nodes created in the order feature2, actor1, feature1, actor2,
 * so the first node has only an incoming edge. The test expects SetLeftAndRight to sort the nodes
 * into actorSide and featureSide by the direction of their edges, not by the order in which they
 * appear.
 */
package de.caldenia.transformation.twoModetoLattice;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class TwoModeToSubsetNetworkTest {

  /** Actors link to features; a feature listed before its actors still ends up a feature. */
  @Test
  public void featureListedFirstStaysFeature() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node feature2 = graph.createNode();
    Node actor1 = graph.createNode();
    Node feature1 = graph.createNode();
    Node actor2 = graph.createNode();
    network.createEdge(actor1, feature1, true);
    network.createEdge(actor2, feature1, true);
    network.createEdge(actor2, feature2, true);
    TwoModeToSubsetNetwork algo = new TwoModeToSubsetNetwork();
    // setNetwork comes first, because SetLeftAndRight works on the network given here.
    algo.setNetwork(network);

    algo.SetLeftAndRight();

    // actor2 has two outgoing edges and feature2 has one incoming edge from actor2.
    assertTrue(algo.actorSide.contains(actor2));
    assertTrue(algo.featureSide.contains(feature2));
  }
}
