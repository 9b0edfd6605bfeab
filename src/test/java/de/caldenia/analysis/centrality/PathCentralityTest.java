/*
 * Checks node centralities on a four-node path, where symmetry fixes the expected values: the two
 * ends mirror each other, and so do the two inner nodes. run builds a fresh path on every call and
 * stores its nodes in v. It then gives the algorithm uniform length and strength, sets the network
 * and starts the analysis, and results are read from the node map by position on the path. The
 * current flow test compares two separate networks position by position, one with uniform lengths
 * and one with every length set to 2.
 */
package de.caldenia.analysis.centrality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.analysis.centrality.CurrentFlowCentrality.CurrentFlowCentralityType;
import de.caldenia.analysis.centrality.DegreeCentrality.DegreeCentralityType;
import de.caldenia.analysis.centrality.ShortestPathCentrality.ShortestPathCentralityType;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;
import de.caldenia.util.UniformWeightMapFactory;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Degree, betweenness and closeness on the path a - b - c - d, as the node centrality card runs them. */
public class PathCentralityTest {

  /**
   * Nodes of the most recently built path, in path order; every call of path() replaces them.
   */
  private Node[] v;

  private Network path() {
    Network net = new DefaultNetwork();
    v = new Node[4];
    for (int i = 0; i < 4; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    for (int i = 0; i < 3; i++) {
      net.createEdge(v[i], v[i + 1], false);
    }
    return net;
  }

  /** as the node centrality card runs it with "link length" and "link strength" off */
  private NodeMap run(CentralityAlgorithm algo) {
    // A new network on every call, so a result from an earlier call still refers to the nodes of
    // its own network.
    Network net = path();
    algo.setEdgeLength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setNetwork(net);
    algo.doAnalysis();
    return algo.getNodeResult();
  }

  @Test
  public void degree() {
    NodeMap r = run(new DegreeCentrality(DegreeCentralityType.DEGREE));
    assertEquals(1, r.getDouble(v[0]), 1e-9);
    assertEquals(2, r.getDouble(v[1]), 1e-9);
    assertEquals(2, r.getDouble(v[2]), 1e-9);
    assertEquals(1, r.getDouble(v[3]), 1e-9);
  }

  @Test
  public void betweenness() {
    NodeMap r = run(new ShortestPathCentrality(ShortestPathCentralityType.BETWEENNESS));
    // An end node lies inside no shortest path between two other nodes.
    assertEquals(0, r.getDouble(v[0]), 1e-9);
    assertEquals(r.getDouble(v[1]), r.getDouble(v[2]), 1e-9);
    // Node b lies on the paths a-c and a-d, so its value is above zero.
    assertTrue(r.getDouble(v[1]) > 0);
  }

  @Test
  public void closeness() {
    NodeMap r = run(new ShortestPathCentrality(ShortestPathCentralityType.CLOSENESS));
    assertEquals(r.getDouble(v[0]), r.getDouble(v[3]), 1e-9);
    // Distances from b sum to 1 + 1 + 2 = 4 and distances from a sum to 1 + 2 + 3 = 6, so the
    // inner node is closer to the rest.
    assertTrue(r.getDouble(v[1]) > r.getDouble(v[0]));
  }

  /** with every link length 2; current flow betweenness does not change when all lengths scale */
  @Test
  public void currentFlowBetweennessWithLinkLength() {
    NodeMap uniform = run(new CurrentFlowCentrality(CurrentFlowCentralityType.CURRENT_FLOW_BETWEENNESS));
    // Values are copied out by position before path() below replaces v, because the uniform map is
    // keyed by the nodes of the first network.
    double[] expected = new double[4];
    for (int i = 0; i < 4; i++) {
      expected[i] = uniform.getDouble(v[i]);
    }
    Network net = path();
    // A decimal edge attribute that takes the place of the uniform length; strength stays uniform.
    AttributeInterface<Edge> length = net.getEdgeAttributeManager().createAttribute("length",
        AttributeStructure.AttributeType.Decimal);
    for (Edge e : net.getGraph2D().getEdgeArray()) {
      length.set(e, 2.0);
    }
    CurrentFlowCentrality algo = new CurrentFlowCentrality(CurrentFlowCentralityType.CURRENT_FLOW_BETWEENNESS);
    algo.setEdgeLength(length);
    algo.setEdgeStrength(UniformWeightMapFactory.getUniformEdgeMap(net.getEdgeAttributeManager()));
    algo.setNetwork(net);
    algo.doAnalysis();
    for (int i = 0; i < 4; i++) {
      assertEquals(expected[i], algo.getNodeResult().getDouble(v[i]), 1e-9);
    }
  }
}
