package de.caldenia.transformation.direction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class MakeUndirectedTest {

  @Test
  public void makesTheSelectedLinksUndirectedOnly() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    d ab = network.createEdge(a, b, true);
    d bc = network.createEdge(b, c, true);

    // without a selection every link is changed
    new MakeUndirected().doTransformation(network, "make undirected");
    assertFalse(network.isDirected(ab));
    assertFalse(network.isDirected(bc));

    // with a selection only the selected links are
    graph.setSelected(ab, true);
    new MakeDirected().doTransformation(network, "make directed");
    assertTrue(network.isDirected(ab));
    assertFalse(network.isDirected(bc));
  }
}
