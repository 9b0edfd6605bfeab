/*
 * Checks that NodeSampler.convHull, asked for 3 samples with a hull factor of 0.1 on a six-node
 * ring, returns no null entries. The nodes sit at 60-degree steps on a circle of radius 100, so
 * all six lie on the convex hull.
 */
package de.caldenia.visualization.layout.stress.sparse;

import static org.junit.Assert.assertNotNull;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class NodeSamplerTest {

  @Test
  public void convexHullSamplingWithTooFewSamplesForTheHull() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node[] ring = new Node[6];
    for (int i = 0; i < ring.length; i++) {
      ring[i] = graph.createNode();
      graph.setCenter(ring[i], 100 * Math.cos(i * Math.PI / 3), 100 * Math.sin(i * Math.PI / 3));
    }
    for (int i = 0; i < ring.length; i++) {
      network.createEdge(ring[i], ring[(i + 1) % ring.length], false);
    }

    // factor 0.1 of 3 samples leaves no sample for the hull itself
    for (Node sample : NodeSampler.convHull(graph, 3, 0.1, null, false)) {
      assertNotNull(sample);
    }
  }
}
