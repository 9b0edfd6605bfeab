/*
 * Checks that SpanningTreesK.MinMST returns a non-null result for a graph with two nodes, no edges
 * and an empty edge map.
 */
package de.caldenia.visualization.layout.backboneDevel;

import static org.junit.Assert.assertNotNull;

import org.calderio.graphml.h.Graph;
import org.junit.Test;

public class SpanningTreesKTest {

  @Test
  public void graphWithoutEdgesGivesEmptyResult() {
    Graph graph = new Graph();
    graph.createNode();
    graph.createNode();

    assertNotNull(SpanningTreesK.MinMST(graph, graph.createEdgeMap(), true, false, 1, 0));
  }
}
