/*
 * Checks both direction transformations on the path a→b→c. First, with nothing selected, every
 * edge is made undirected. Then, with only ab selected, the make-directed transformation must
 * change just that edge. The second half depends on the first, because bc has to be undirected
 * already to show that it was left alone.
 */
package de.caldenia.transformation.direction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class MakeUndirectedTest {

  @Test
  public void makesTheSelectedLinksUndirectedOnly() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Edge ab = network.createEdge(a, b, true);
    Edge bc = network.createEdge(b, c, true);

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
