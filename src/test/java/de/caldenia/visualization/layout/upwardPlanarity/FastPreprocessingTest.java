/*
 * Checks that FastPreprocessing keeps the node and edge counts of a three-node directed cycle, in
 * which no node is a source or a sink. The timeout fails a run that never finishes.
 */
package de.caldenia.visualization.layout.upwardPlanarity;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class FastPreprocessingTest {

  @Test(timeout = 10000)
  public void leavesADirectedCycleWithoutEndNodeAsItIs() {
    Graph2D graph = new Graph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);

    new FastPreprocessing().excecutePreprocessing(graph);

    assertEquals(3, graph.nodeCount());
    assertEquals(3, graph.edgeCount());
  }
}
