package de.caldenia.visualization.layout.upwardPlanarity;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class FastPreprocessingTest {

  @Test(timeout = 10000)
  public void leavesADirectedCycleWithoutEndNodeAsItIs() {
    V graph = new V();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.createEdge(a, b);
    graph.createEdge(b, c);
    graph.createEdge(c, a);

    new FastPreprocessing().excecutePreprocessing(graph);

    assertEquals(3, graph.N());
    assertEquals(3, graph.E());
  }
}
