/*
 * Runs two partitioning algorithms on six nodes that form two triangles joined by the link 2-3,
 * and expects both to split the network into exactly those triangles. Each test gets a fresh
 * network from twoTriangles, which also refreshes v. assertTwoTriangles compares cluster numbers
 * only for equality, so it accepts any numbering of the two clusters.
 */
package de.caldenia.analysis.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Louvain (and the other partitions of the clustering card) on two triangles joined by one link. */
public class LouvainClusteringTest {

  private Node[] v;

  private Network twoTriangles() {
    Network net = new DefaultNetwork();
    v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    // Three links for each triangle, then the link 2-3 between them.
    int[][] links = { {0, 1}, {1, 2}, {0, 2}, {3, 4}, {4, 5}, {3, 5}, {2, 3} };
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    return net;
  }

  private void assertTwoTriangles(NodeMap r) {
    assertEquals(r.getInt(v[0]), r.getInt(v[1]));
    assertEquals(r.getInt(v[0]), r.getInt(v[2]));
    assertEquals(r.getInt(v[3]), r.getInt(v[4]));
    assertEquals(r.getInt(v[3]), r.getInt(v[5]));
    // Nodes 0 and 3 stand for their triangles, so this keeps the two triangles apart.
    assertNotEquals(r.getInt(v[0]), r.getInt(v[3]));
  }

  @Test
  public void louvain() {
    LouvainClustering algo = new LouvainClustering();
    algo.setNetwork(twoTriangles());
    algo.doAnalysis();
    assertTwoTriangles(algo.getNodeResult());
  }

  @Test
  public void conductanceCutting() {
    ICCAlgorithm algo = new ICCAlgorithm();
    algo.setNetwork(twoTriangles());
    algo.doAnalysis();
    assertTwoTriangles(algo.getNodeResult());
  }
}
