/*
 * Three checks of StressMajorizationLayouter with its defaults. On a 4-node path from a scrambled
 * start it must restore the order of graph distances and the default link length of 200. On a
 * 6-cycle whose nodes all start on one spot it must give a two-dimensional layout. With components
 * laid out together it must leave no NaN coordinates.
 */
package de.caldenia.visualization.layout.stress2.interfaces;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class StressMajorizationLayouterTest {

  @Test
  public void adjacentNodesEndCloserThanNonAdjacentOnes() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] path = new Node[4];
    for (int i = 0; i < path.length; i++) {
      path[i] = graph.createNode();
    }
    for (int i = 0; i + 1 < path.length; i++) {
      network.createEdge(path[i], path[i + 1], false);
    }
    // scrambled start: the ends of the path close together, the middle far apart
    graph.setCenter(path[0], 0, 0);
    graph.setCenter(path[1], 500, 40);
    graph.setCenter(path[2], -400, 300);
    graph.setCenter(path[3], 30, 10);

    StressMajorizationLayouter layouter = new StressMajorizationLayouter();
    layouter.setNetwork(network);
    layouter.doLayout(graph);

    double ab = distance(graph, path[0], path[1]);
    double ac = distance(graph, path[0], path[2]);
    double ad = distance(graph, path[0], path[3]);
    // From node 0 the hop distances are 1, 2 and 3, so the drawn distances must rise in that
    // order.
    assertTrue(ab < ac);
    assertTrue(ac < ad);
    // the default link length is 200
    assertTrue(Math.abs(ab - 200) < 20);
  }

  @Test
  public void nodesOnOneSpotGetATwoDimensionalLayout() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] cycle = new Node[6];
    for (int i = 0; i < cycle.length; i++) {
      cycle[i] = graph.createNode();
      // All six nodes coincide, so the start position offers no direction in which to separate
      // them.
      graph.setCenter(cycle[i], 0, 0);
    }
    for (int i = 0; i < cycle.length; i++) {
      network.createEdge(cycle[i], cycle[(i + 1) % cycle.length], false);
    }

    StressMajorizationLayouter layouter = new StressMajorizationLayouter();
    layouter.setNetwork(network);
    layouter.doLayout(graph);

    // links about one link length long, and every pair of opposite nodes far apart, which no
    // drawing on a line can give
    for (int i = 0; i < cycle.length; i++) {
      assertTrue(Math.abs(distance(graph, cycle[i], cycle[(i + 1) % cycle.length]) - 200) < 50);
    }
    for (int i = 0; i < 3; i++) {
      // Opposite nodes are 3 hops apart; in a regular hexagon with side 200 they would be 400
      // apart, so the bound of 300 leaves slack.
      assertTrue(distance(graph, cycle[i], cycle[i + 3]) > 300);
    }
  }

  @Test
  public void componentsLaidOutTogetherGetFiniteCoordinates() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] nodes = new Node[5];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
      // x = 37i and y = ((i*i) mod 5) * 50 give the distinct starts (0,0), (37,50), (74,200),
      // (111,200) and (148,50).
      graph.setCenter(nodes[i], 37 * i, (i * i) % 5 * 50);
    }
    network.createEdge(nodes[0], nodes[1], false);
    network.createEdge(nodes[2], nodes[3], false);
    network.createEdge(nodes[3], nodes[4], false);

    StressMajorizationLayouter layouter = new StressMajorizationLayouter();
    layouter.setNetwork(network);
    // The two components {0,1} and {2,3,4} share one run, although pairs across them have no
    // finite graph distance.
    layouter.setLayoutComponentsSeparately(false);
    layouter.doLayout(graph);

    for (Node node : nodes) {
      assertFalse(Double.isNaN(graph.getCenterX(node)) || Double.isNaN(graph.getCenterY(node)));
    }
    assertTrue(Math.abs(distance(graph, nodes[2], nodes[3]) - 200) < 50);
  }

  private static double distance(Graph2D graph, Node u, Node v) {
    return Math.hypot(graph.getCenterX(u) - graph.getCenterX(v), graph.getCenterY(u) - graph.getCenterY(v));
  }
}
