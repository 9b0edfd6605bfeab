package de.caldenia.transformation.simplify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class DeleteLoopsTest {

  @Test
  public void deletesSelfLoopsAndKeepsTheOtherLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p a = graph.createNode();
    p b = graph.createNode();
    d ab = network.createEdge(a, b, true);
    network.createEdge(a, a, true);
    network.createEdge(b, b, false);

    new DeleteLoops().doTransformation(network, "delete loops");

    assertEquals(1, graph.E());
    assertTrue(graph.contains(ab));
  }
}
