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
  public void routesALinkAroundTheNodeItWouldCross() {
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

    // as the link routing card sets it up by default
    OrganicEdgeRouterAlgorithm router = new OrganicEdgeRouterAlgorithm();
    router.setMinimalDistance(10);
    router.setRoutingAll(true);
    router.doLayout(graph);

    assertEquals(0, graph.getRealizer(ab).bendCount());
    assertEquals(1, graph.getRealizer(ac).bendCount());
  }
}
