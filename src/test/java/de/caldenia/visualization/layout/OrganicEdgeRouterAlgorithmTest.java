package de.caldenia.visualization.layout;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class OrganicEdgeRouterAlgorithmTest {

  @Test
  public void routesOnlyTheSelectedLinks() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 200, 0);
    graph.setCenter(c, 400, 0);
    d ab = network.createEdge(a, b, false);
    d ac = network.createEdge(a, c, false);
    graph.setSelected(ab, true);

    OrganicEdgeRouterAlgorithm router = new OrganicEdgeRouterAlgorithm();
    router.setSelectedEdgesOnly(true);
    router.doLayout(graph);

    // a-c crosses b but is not selected: it keeps its straight line
    assertEquals(0, graph.getRealizer(ac).bendCount());
  }
}
