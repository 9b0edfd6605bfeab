/*
 * Checks the complement transformation with loops switched on. The graph has two nodes, one with a
 * loop and no other edges, and is replaced in place by its complement. Only the loops are
 * inspected.
 */
package de.caldenia.transformation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class ComplementGraphTest {

  /** With loops considered, a node with a loop loses it and a node without one gets one. */
  @Test
  public void complementsLoops() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node looped = graph.createNode();
    Node plain = graph.createNode();
    // Passing false makes the loop undirected.
    network.createEdge(looped, looped, false);
    ComplementGraph complement = new ComplementGraph();
    // The switch is set before doTransformation, because the loop behaviour under test depends on
    // it.
    complement.setConsiderLoops(true);

    complement.doTransformation(network, "complement");

    assertFalse(graph.containsEdge(looped, looped));
    assertTrue(graph.containsEdge(plain, plain));
  }
}
