/*
 * Runs the A × A^T transformation in row mode on a two-mode network of three actors and two
 * events, then checks which actor edges result. Actors 1 and 2 attend the same event, while actor
 * 3 has an event of its own. Only the first two actors may become linked, and they must be linked
 * in both directions.
 */
package de.caldenia.transformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class AATTransformationTest {

  @Test
  public void rowModeLinksActorsSharingAnEvent() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node actor1 = graph.createNode();
    Node actor2 = graph.createNode();
    Node actor3 = graph.createNode();
    Node event = graph.createNode();
    Node otherEvent = graph.createNode();
    // confirmed links (3), since unconfirmed ones are left out of the walks
    network.createEdge(actor1, event, true, 3);
    network.createEdge(actor2, event, true, 3);
    network.createEdge(actor3, otherEvent, true, 3);

    new AATTransformation().doTransformation(network, "row mode");

    // A x A^T: one walk out and back in per pair (loops included): 1-1, 1-2, 2-1, 2-2, 3-3
    assertEquals(5, graph.edgeCount());
    assertTrue(graph.containsEdge(actor1, actor2));
    assertTrue(graph.containsEdge(actor2, actor1));
    // actor3 shares no event with actor1, so no walk joins them.
    assertTrue(!graph.containsEdge(actor1, actor3));
  }
}
