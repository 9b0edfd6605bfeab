/*
 * Tests MISFiltration.getSamples(count, graph, null), which returns an array of pivot nodes. One
 * test checks that a chain of five cliques gets exactly one pivot per clique. The other two check
 * that a long path and a mostly disconnected graph get the requested number of distinct non-null
 * pivots.
 */
package de.caldenia.visualization.layout.stress.sparse.sampling;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class MISFiltrationTest {

  @Test
  public void takesOnePivotFromEachCliqueOfAChain() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    // five cliques of four nodes; node 0 of a clique is linked to node 1 of the next
    Node[][] cliques = new Node[5][4];
    for (int c = 0; c < cliques.length; c++) {
      for (int i = 0; i < 4; i++) {
        cliques[c][i] = graph.createNode();
        for (int j = 0; j < i; j++) {
          // Joining each new node i to every earlier node j<i gives six edges per clique, making
          // each clique a complete graph on four nodes.
          network.createEdge(cliques[c][j], cliques[c][i], false);
        }
      }
      if (c > 0) {
        // These bridges make the five cliques one connected chain of 20 nodes.
        network.createEdge(cliques[c - 1][0], cliques[c][1], false);
      }
    }

    List<Node> pivots = Arrays.asList(new MISFiltration(true).getSamples(5, graph, null));

    for (Node[] clique : cliques) {
      // A fresh copy is made for each clique, because retainAll strips out pivots belonging to
      // other cliques.
      HashSet<Node> inClique = new HashSet<Node>(pivots);
      inClique.retainAll(Arrays.asList(clique));
      assertEquals(1, inClique.size());
    }
  }

  @Test(timeout = 10000)
  public void pathNeedingSeveralRoundsGetsDistinctPivots() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node previous = graph.createNode();
    // Adds 39 more nodes, each linked to the one before, giving a simple path of 40 nodes.
    for (int i = 1; i < 40; i++) {
      Node next = graph.createNode();
      network.createEdge(previous, next, false);
      previous = next;
    }

    Node[] pivots = new MISFiltration(true).getSamples(3, graph, null);

    HashSet<Node> distinct = new HashSet<Node>(Arrays.asList(pivots));
    // Null entries in the returned array are dropped, so only distinct real nodes count toward the
    // three.
    distinct.remove(null);
    assertEquals(3, distinct.size());
  }

  @Test(timeout = 10000)
  public void moreIsolatedNodesThanPivotsGetDistinctPivots() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    for (int i = 0; i < 6; i++) {
      graph.createNode();
    }
    for (int i = 0; i < 3; i++) {
      // Each pass adds two new nodes joined only to each other. This leaves three separate edges
      // beside the six isolated nodes, 12 nodes in all.
      network.createEdge(graph.createNode(), graph.createNode(), false);
    }

    Node[] pivots = new MISFiltration(true).getSamples(4, graph, null);

    HashSet<Node> distinct = new HashSet<Node>(Arrays.asList(pivots));
    distinct.remove(null);
    // Four distinct pivots are expected even though more isolated nodes exist than pivots
    // requested.
    assertEquals(4, distinct.size());
  }
}
