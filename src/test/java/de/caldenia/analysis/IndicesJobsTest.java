/*
 * Runs several analyses on small hand-built networks and checks node, edge and dyad results
 * against values worked out by hand. The helpers nodes and triangleWithPendant rebuild the shared
 * fields net and v for every test, so each test sees fresh nodes v[0] to v[n-1] in creation order.
 * Each algorithm is configured, given the network, run with doAnalysis and then queried.
 */
package de.caldenia.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.analysis.centrality.EdgeGraphEdgeCentralityProxy;
import de.caldenia.analysis.centrality.EigenvectorBasedCentrality;
import de.caldenia.analysis.centrality.EigenvectorBasedCentrality.EigenvectorCentralityType;
import de.caldenia.analysis.networkcentrality.ScaleScore;
import de.caldenia.analysis.networkcentrality.WeightedClusteringCoefficient;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.util.UniformWeightMapFactory;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Node density, distances and cores on a triangle 0-1-2 with a pendant node 3 at node 2. */
public class IndicesJobsTest {

  /**
   * Indexed by creation order, and replaced on every call to nodes.
   */
  private Node[] v;

  private Network net;

  /**
   * Builds a new DefaultNetwork each time, dropping the previous one and its nodes.
   */
  private void nodes(int n) {
    net = new DefaultNetwork();
    v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = net.getGraph2D().createNode();
    }
  }

  private Network triangleWithPendant() {
    nodes(4);
    // Undirected links: node 2 has degree 3 and node 3 has degree 1.
    int[][] links = { {0, 1}, {1, 2}, {0, 2}, {2, 3} };
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    return net;
  }

  @Test
  public void clusteringCoefficient() {
    ClusteringCoefficient algo = new ClusteringCoefficient();
    algo.setNetwork(triangleWithPendant());
    algo.doAnalysis();
    NodeMap r = algo.getNodeResult();
    // Node 0's neighbours 1 and 2 are linked, one pair of one, giving 1. Node 2 has neighbours 0,
    // 1 and 3, three pairs with only 0-1 linked, giving 1/3.
    assertEquals(1.0, r.getDouble(v[0]), 1e-9);
    assertEquals(1.0 / 3, r.getDouble(v[2]), 1e-9);
  }

  @Test
  public void shortestPaths() {
    ShortestPathsAlgorithm algo = new ShortestPathsAlgorithm();
    triangleWithPendant();
    // Uniform edge lengths turn distances into hop counts.
    algo.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setDirected(false);
    algo.setNetwork(net);
    algo.doAnalysis();
    algo.setToAttribute("distance");
    // From 0 to 3 the path runs through 2, so it is two hops long.
    assertEquals(2.0, ((Number) net.getDyadAttributeManager().getAttribute("distance")
        .get(v[0], v[3])).doubleValue(), 1e-9);
  }

  @Test
  public void cores() {
    CoreAlgorithm algo = new CoreAlgorithm();
    algo.setNetwork(triangleWithPendant());
    algo.doAnalysis();
    NodeMap r = algo.getNodeResult();
    // Each triangle node has two neighbours inside the triangle, forming the 2-core, while the
    // pendant has degree 1.
    assertEquals(2, r.getInt(v[0]));
    assertEquals(2, r.getInt(v[2]));
    assertEquals(1, r.getInt(v[3]));
  }

  /** Barrat's coefficient is the same at every node of a triangle (links stored 0-1, 1-2, 2-0) */
  @Test
  public void weightedClusteringCoefficient() {
    nodes(3);
    AttributeInterface<Edge> w = net.getEdgeAttributeManager().createAttribute("w",
        AttributeStructure.AttributeType.Decimal);
    // Every link weighs 2.0, so the triangle is fully symmetric.
    for (int i = 0; i < 3; i++) {
      w.set(net.createEdge(v[i], v[(i + 1) % 3], false), 2.0);
    }
    WeightedClusteringCoefficient algo = new WeightedClusteringCoefficient();
    algo.setWeight(w);
    algo.setCoefficient(WeightedClusteringCoefficient.Coefficient.COEFFICIENT_B);
    algo.setNetwork(net);
    algo.doAnalysis();
    double c = algo.getNodeResult().getDouble(v[0]);
    assertTrue(c > 0);
    assertEquals(c, algo.getNodeResult().getDouble(v[1]), 1e-9);
    assertEquals(c, algo.getNodeResult().getDouble(v[2]), 1e-9);
  }

  /** On a star of 5: pagerank of the centre and of a leaf, and status of a link (the link graph is K4) */
  @Test
  public void pagerankAndLinkStatusOnAStar() {
    net = new DefaultNetwork();
    Node centre = net.getGraph2D().createNode();
    Node leaf = null;
    Edge link = null;
    // Each pass makes a new leaf, so leaf and link end up holding the last leaf and link created.
    for (int i = 0; i < 4; i++) {
      link = net.createEdge(centre, leaf = net.getGraph2D().createNode(), false);
    }
    EigenvectorBasedCentrality pagerank = new EigenvectorBasedCentrality(EigenvectorCentralityType.PAGERANK);
    pagerank.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    pagerank.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    pagerank.setNetwork(net);
    pagerank.doAnalysis();
    // 2.378 + 4 × 0.655 = 4.998, so the five scores sum to about the number of nodes.
    assertEquals(2.378, pagerank.getNodeResult().getDouble(centre), 1e-3);
    assertEquals(0.655, pagerank.getNodeResult().getDouble(leaf), 1e-3);
    // The proxy runs status on the link graph. All four star links share the centre, so each link
    // touches the other three.
    EdgeGraphEdgeCentralityProxy status = new EdgeGraphEdgeCentralityProxy(new EigenvectorBasedCentrality(EigenvectorCentralityType.STATUS));
    status.setNetwork(net);
    status.doAnalysis();
    // link is the last one created, but K4 is symmetric, so any link would give the same status.
    assertEquals(12, status.getEdgeResult().getDouble(link), 1e-2);
  }

  /** Scale score on a link 0 -> 1 and an isolated node 2, which scores 0: s0 = 2 + s1 / 2 = 4/3 */
  @Test
  public void scaleScoreOfAnIsolatedNode() {
    nodes(3);
    // Directed link; node 2 gets no link at all.
    net.createEdge(v[0], v[1], true);
    ScaleScore algo = new ScaleScore();
    algo.setWeight(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setDamp(0.5);
    algo.setLimit(70);
    algo.setNetwork(net);
    algo.doAnalysis();
    assertEquals(0.0, algo.getNodeResult().getDouble(v[2]), 1e-9);
    assertEquals(4.0 / 3, algo.getNodeResult().getDouble(v[0]), 1e-9);
  }

  /** Hubs on links 0 -> 2, 1 -> 2, 1 -> 3: only citing nodes are hubs, in ratio 1 : golden ratio */
  @Test
  public void hubsOnCitations() {
    NodeMap r = hubs(new int[][] { {0, 2}, {1, 2}, {1, 3} });
    assertEquals(0.526, r.getDouble(v[0]), 1e-3);
    // 0.526 / 0.851 is about 1 / 1.618, and 0.526² + 0.851² is about 1, so the hub vector has unit
    // length.
    assertEquals(0.851, r.getDouble(v[1]), 1e-3);
    // Node 3 cites nobody, so its hub score is 0.
    assertEquals(0, r.getDouble(v[3]), 1e-9);
    // on a chain no two nodes cite the same node: no hubs, and no NaN
    assertEquals(0, hubs(new int[][] { {0, 1}, {1, 2}, {2, 3} }).getDouble(v[0]), 1e-9);
  }

  /**
   * Rebuilds net and v on each call. In the chain check, hubs(...) runs before v[0] is read, so
   * v[0] is the new network's node.
   */
  private NodeMap hubs(int[][] links) {
    nodes(4);
    for (int[] l : links) {
      // Each link is directed from the first index to the second.
      net.createEdge(v[l[0]], v[l[1]], true);
    }
    EigenvectorBasedCentrality hub = new EigenvectorBasedCentrality(EigenvectorCentralityType.HUB);
    hub.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    hub.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    hub.setNetwork(net);
    hub.doAnalysis();
    return hub.getNodeResult();
  }
}
