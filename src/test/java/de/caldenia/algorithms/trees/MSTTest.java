package de.caldenia.algorithms.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Set;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class MSTTest {

  @Test
  public void spanningTreeAfterNodeRemovalUsesDenseIndices() {
    h graph = new h();
    p gone = graph.createNode();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    graph.createEdge(gone, a);
    g weight = graph.createEdgeMap();
    d ab = graph.createEdge(a, b);
    d bc = graph.createEdge(b, c);
    d ac = graph.createEdge(a, c);
    weight.setDouble(ab, 1);
    weight.setDouble(bc, 2);
    weight.setDouble(ac, 3);
    graph.removeNode(gone);

    Set<d> tree = new MST().computeMST(graph, MST.MIN_MST, weight);

    assertEquals(2, tree.size());
    assertFalse(tree.contains(ac));
    assertEquals(0, ab.b());
  }
}
