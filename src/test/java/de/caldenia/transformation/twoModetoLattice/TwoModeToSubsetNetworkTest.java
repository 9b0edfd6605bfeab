package de.caldenia.transformation.twoModetoLattice;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class TwoModeToSubsetNetworkTest {

  /** Actors link to features; a feature listed before its actors still ends up a feature. */
  @Test
  public void featureListedFirstStaysFeature() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p feature2 = graph.createNode();
    p actor1 = graph.createNode();
    p feature1 = graph.createNode();
    p actor2 = graph.createNode();
    network.createEdge(actor1, feature1, true);
    network.createEdge(actor2, feature1, true);
    network.createEdge(actor2, feature2, true);
    TwoModeToSubsetNetwork algo = new TwoModeToSubsetNetwork();
    algo.setNetwork(network);

    algo.SetLeftAndRight();

    assertTrue(algo.actorSide.contains(actor2));
    assertTrue(algo.featureSide.contains(feature2));
  }
}
