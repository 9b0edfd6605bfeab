/*
 * Checks that OrganicEdgeRouterAlgorithm with setSelectedEdgesOnly(true) leaves unselected edges
 * alone. The three nodes lie on one horizontal line, so the unselected edge a-c runs straight
 * through b.
 */
package de.caldenia.visualization.layout;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class OrganicEdgeRouterAlgorithmTest {

  @Test
  public void routesOnlyTheSelectedLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 200, 0);
    graph.setCenter(c, 400, 0);
    Edge ab = network.createEdge(a, b, false);
    Edge ac = network.createEdge(a, c, false);
    // Only ab is marked, so the bend count of ac shows whether unselected edges were left
    // untouched.
    graph.setSelected(ab, true);

    OrganicEdgeRouterAlgorithm router = new OrganicEdgeRouterAlgorithm();
    router.setSelectedEdgesOnly(true);
    router.doLayout(graph);

    // a-c crosses b but is not selected: it keeps its straight line
    assertEquals(0, graph.getRealizer(ac).bendCount());
  }
}
