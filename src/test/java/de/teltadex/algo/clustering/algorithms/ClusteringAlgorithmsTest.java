/*
 * Builds two k-cliques joined by one link. It checks that MCL and GMC, with fixed parameters,
 * split the graph into exactly two clusters matching the cliques, leave the pool empty and reach
 * the expected coverage.
 */
package de.teltadex.algo.clustering.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import de.teltadex.algo.clustering.Clustering;
import de.teltadex.algo.clustering.index.Coverage;
import de.teltadex.algo.clustering.index.IndexFactory;
import de.teltadex.algo.clustering.index.MixedIndex;
import de.teltadex.algo.clustering.index.OperationIndex;
import de.teltadex.algo.clustering.index.PerformanceConventional;
import de.teltadex.algo.clustering.index.Significance;
import org.calderio.graphml.h.Graph;
import org.calderio.graphml.h.Node;
import org.junit.Test;

/**
 * The clusterings behind the GMC and MCL cards, run as their cards configure them, on two
 * cliques joined by one link.
 */
public class ClusteringAlgorithmsTest {

  /**
   * Filled by twoCliques and read by assertCliquesSeparated, so each test must build its graph
   * before asserting.
   */
  private Node[] nodes;

  /**
   * Nodes 0 to k-1 form the first clique and k to 2k-1 the second. The clustering is returned
   * after resetSingletons, the state from which the algorithms start.
   */
  private Clustering twoCliques(int k) {
    Graph graph = new Graph();
    nodes = new Node[2 * k];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = graph.createNode();
    }
    for (int c = 0; c < 2; c++) {
      for (int i = 0; i < k; i++) {
        for (int j = i + 1; j < k; j++) {
          graph.createEdge(nodes[c * k + i], nodes[c * k + j]);
        }
      }
    }
    // This is the only link between the cliques.
    graph.createEdge(nodes[k - 1], nodes[k]);
    Clustering clustering = new Clustering(graph);
    clustering.resetSingletons();
    return clustering;
  }

  private void assertCliquesSeparated(Clustering c, int k) {
    assertEquals(2, c.clusterCount());
    assertEquals(0, c.poolSize());
    for (int i = 1; i < k; i++) {
      assertSame(c.getCluster(nodes[0]), c.getCluster(nodes[i]));
      assertSame(c.getCluster(nodes[k]), c.getCluster(nodes[k + i]));
    }
    assertNotSame(c.getCluster(nodes[0]), c.getCluster(nodes[k]));
    // Each clique has k(k-1)/2 edges, so the graph has k(k-1)+1 edges, and only the bridge crosses
    // clusters. Coverage is therefore 1 - 1/(k(k-1)+1); k = 4 gives 1 - 1/13.
    assertEquals(1.0 - 1.0 / (k * (k - 1) + 1), new Coverage.Factory().getIndex(c).getValue(), 1e-9);
  }

  @Test
  public void mclSeparatesTheCliques() {
    Clustering c = twoCliques(4);
    new MCL(2, 1.5, 2, 2.0).run(c);
    assertCliquesSeparated(c, 4);
  }

  @Test
  public void gmcWithModularityIndexSeparatesTheCliques() {
    Clustering c = twoCliques(5);
    IndexFactory[] factories = {new Coverage.Factory(), new PerformanceConventional.Factory(),
        new Significance.Factory(Significance.Indizes.coverage, OperationIndex.Operations.sub)};
    // The weights {0, 0, 1} put the whole mixed index on the third factory, the significance
    // index.
    new GMC(3, new MixedIndex.Factory(false, factories, new double[] {0, 0, 1})).run(c);
    assertCliquesSeparated(c, 5);
  }
}
