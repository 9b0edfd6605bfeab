/*
 * Builds one small undirected network of five nodes and six links, runs link-level algorithms on
 * it, and reads each result from the edge map the algorithm returns. The builder fills the fields
 * net and links, and run reads net, so every test builds the network before it calls run. Each
 * algorithm gets uniform length and strength maps, so all links count alike. The assertions pick
 * links by their index in the builder's list of pairs.
 */
package de.caldenia.analysis.centrality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.analysis.embeddedness.QuadrilateralEdgeEmbeddedness;
import de.caldenia.analysis.embeddedness.SimmelianStrength;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.util.UniformWeightMapFactory;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.junit.Test;

/** Link centrality and link embeddedness, as the indices card runs them. */
public class LinkJobsTest {

  /**
   * Network of the current test; each call of the builder replaces it.
   */
  private Network net;

  /**
   * Links in the order of the pairs below, so index 4 is the chord 0-2 and index 5 is the pendant
   * link 0-4.
   */
  private Edge[] links;

  /** nodes 0..3 on a cycle 0-1-2-3-0, a chord 0-2 and a pendant 4 at node 0 */
  private Network cycleWithChordAndPendant() {
    net = new DefaultNetwork();
    Node[] v = new Node[5];
    for (int i = 0; i < 5; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    int[][] l = { {0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}, {0, 4} };
    links = new Edge[l.length];
    for (int i = 0; i < l.length; i++) {
      links[i] = net.createEdge(v[l[i][0]], v[l[i][1]], false);
    }
    return net;
  }

  private EdgeMap run(CentralityAlgorithm algo) {
    // The weight maps come from the network's own edge attribute manager, so net has to be built
    // before this call.
    algo.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setNetwork(net);
    algo.doAnalysis();
    return algo.getEdgeResult();
  }

  @Test
  public void edgeBetweennessIsHighestOnThePendantLink() {
    cycleWithChordAndPendant();
    EdgeMap r = run(new EdgeBetweenness());
    for (int i = 0; i < 5; i++) {
      // Every shortest path from node 4 runs over link 0-4, so that link carries at least the four
      // pairs that include node 4.
      assertTrue(r.getDouble(links[5]) > r.getDouble(links[i]));
    }
  }

  @Test
  public void quadrilateralEmbeddedness() {
    cycleWithChordAndPendant();
    EdgeMap r = run(new QuadrilateralEdgeEmbeddedness());
    // the only quadrangle is 0-1-2-3; the chord and the pendant are in none
    assertEquals(1, r.getDouble(links[0]), 1e-9);
    // Link 3-0 closes the same quadrangle as link 0-1, so it also counts it once.
    assertEquals(1, r.getDouble(links[3]), 1e-9);
    assertEquals(0, r.getDouble(links[4]), 1e-9);
    assertEquals(0, r.getDouble(links[5]), 1e-9);
  }

  @Test
  public void simmelianStrengthCountsTriangles() {
    cycleWithChordAndPendant();
    EdgeMap r = run(new SimmelianStrength());
    // The chord 0-2 lies in the triangles 0-1-2 and 0-2-3, link 0-1 only in 0-1-2, and the pendant
    // link in none.
    assertEquals(2, r.getInt(links[4]));
    assertEquals(1, r.getInt(links[0]));
    assertEquals(0, r.getInt(links[5]));
  }

  @Test
  public void auberEdgeWeight() {
    cycleWithChordAndPendant();
    EdgeMap r = run(new AuberEdgeWeight());
    // t/(s'+t'+t) + outer triangles at source/(s'*t) and at target/(t'*t), with t the triangles
    // of the link and s', t' the other links of its ends; no 4-cycle terms here
    assertEquals(1 / 5.0 + 1 / 3.0, r.getDouble(links[0]), 1e-9);
    // For link 1-2 the first term is 1/4, and the triangle 0-2-3 at node 2 gives the 1/2.
    assertEquals(1 / 4.0 + 1 / 2.0, r.getDouble(links[1]), 1e-9);
    // Both triangles at either end of the chord contain the chord, so there are no outer terms and
    // only the first term is left.
    assertEquals(2 / 5.0, r.getDouble(links[4]), 1e-9);
  }

  /** 2(ad - bc) / ((a+b)(b+d) + (a+c)(c+d)) over shared, source-only, target-only and other nodes */
  @Test
  public void adjustedRandIndex() {
    cycleWithChordAndPendant();
    // With the counts below, ad - bc = 1*0 - 3*1 = -3 and the denominator is 4*3 + 2*1 = 14.
    EdgeMap r = run(new AdjustedRandIndex());
    // link 0-1: a = 1 (node 2), b = 3 (nodes 1, 3, 4), c = 1 (node 0), d = 0
    assertEquals(2 * (0 - 3) / 14.0, r.getDouble(links[0]), 1e-9);
  }
}
