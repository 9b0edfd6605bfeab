package de.caldenia.algorithms.connectivity.Listing;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.d;
import org.calderio.graphml.h.g;
import org.calderio.graphml.h.h;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class TriangleListingAlgorithmTest {

  @Test
  public void countsTrianglesPerEdge() {
    // Two triangles a-b-c and a-c-d share the edge a-c; b-d is missing.
    h graph = new h();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    p dd = graph.createNode();
    d ab = graph.createEdge(a, b);
    graph.createEdge(b, c);
    d ac = graph.createEdge(a, c);
    graph.createEdge(c, dd);
    graph.createEdge(a, dd);

    g counts = TriangleListingAlgorithm.countTriangles(graph, null);

    assertEquals(2, counts.getInt(ac));
    assertEquals(1, counts.getInt(ab));
  }
}
