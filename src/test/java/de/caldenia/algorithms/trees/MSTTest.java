/*
 * Checks a minimum spanning tree after removing a node has changed the numbering of the remaining
 * elements.
 */
package de.caldenia.algorithms.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Set;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.junit.Test;

public class MSTTest {

  @Test
  public void spanningTreeAfterNodeRemovalUsesDenseIndices() {
    Graph graph = new Graph();
    // Created first and removed below along with its edge to a, so the edges made after it are
    // renumbered.
    Node gone = graph.createNode();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.createEdge(gone, a);
    EdgeMap weight = graph.createEdgeMap();
    Edge ab = graph.createEdge(a, b);
    Edge bc = graph.createEdge(b, c);
    Edge ac = graph.createEdge(a, c);
    weight.setDouble(ab, 1);
    weight.setDouble(bc, 2);
    weight.setDouble(ac, 3);
    graph.removeNode(gone);

    // ab (1) and bc (2) weigh 3 together, while ac (3) would close a cycle.
    Set<Edge> tree = new MST().computeMST(graph, MST.MIN_MST, weight);

    assertEquals(2, tree.size());
    assertFalse(tree.contains(ac));
    // ab was the second edge created, and once the first edge leaves with gone, its index is 0.
    assertEquals(0, ab.index());
  }
}
