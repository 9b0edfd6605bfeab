/*
 * Builds one ordinary edge and two loops, then runs the loop deletion and checks that exactly the
 * ordinary edge remains.
 */
package de.caldenia.transformation.simplify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class DeleteLoopsTest {

  @Test
  public void deletesSelfLoopsAndKeepsTheOtherLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Edge ab = network.createEdge(a, b, true);
    // The loops cover both direction flags: this one is directed and the next is undirected.
    network.createEdge(a, a, true);
    network.createEdge(b, b, false);

    new DeleteLoops().doTransformation(network, "delete loops");

    assertEquals(1, graph.edgeCount());
    // contains confirms that the remaining edge is the original ab, not a new edge.
    assertTrue(graph.contains(ab));
  }
}
