/*
 * Runs three grouping algorithms on one network of six nodes: a path of four nodes and, apart from
 * it, a single link. The builder stores the nodes in v, so each test can read its result per node.
 * That result is a component number, a list of the k-clans a node belongs to, or a census count
 * that the quad census writes into network and node attributes under fixed names. The quad census
 * is configured before it runs, and the test then reads those attributes back from the network's
 * managers.
 */
package de.caldenia.analysis.gui.tab;

import static org.junit.Assert.assertEquals;

import de.caldenia.analysis.QuadCensus;
import de.caldenia.analysis.clique.KClanAlgorithm;
import de.caldenia.analysis.connectedness.ConnectedComponents;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.NetworkAttribute;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import java.util.List;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Components, k-clans and the quad census of the grouping card on small networks. */
public class GroupingJobsTest {

  private Node[] v;

  /** the path 0 - 1 - 2 - 3 and, apart from it, the link 4 - 5 */
  private Network pathAndLink() {
    Network net = new DefaultNetwork();
    v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    net.createEdge(v[0], v[1], false);
    net.createEdge(v[1], v[2], false);
    net.createEdge(v[2], v[3], false);
    // Not linked to the path, so it forms a second component.
    net.createEdge(v[4], v[5], false);
    return net;
  }

  @Test
  public void components() {
    ConnectedComponents algo = new ConnectedComponents();
    algo.setNetwork(pathAndLink());
    algo.doAnalysis();
    NodeMap r = algo.getNodeResult();
    assertEquals(r.getInt(v[0]), r.getInt(v[3]));
    assertEquals(r.getInt(v[4]), r.getInt(v[5]));
    // Component numbers are only compared with each other, so any numbering is accepted.
    assertEquals(false, r.getInt(v[0]) == r.getInt(v[4]));
  }

  /** 2-clans of the path: {0,1,2} and {1,2,3}; the other nodes are in none */
  @Test
  public void kClans() {
    KClanAlgorithm algo = new KClanAlgorithm();
    algo.setNetwork(pathAndLink());
    // With path length 2 and at least three members, only the two runs of three consecutive path
    // nodes qualify.
    algo.setPathLength(2);
    algo.setMinGroupSize(3);
    algo.doAnalysis();
    NodeMap r = algo.getNodeResult();
    // Node 0 is only in {0,1,2}, node 1 is in both clans, and node 4's component has two nodes,
    // which is below the minimum size.
    assertEquals(1, ((List<?>) r.get(v[0])).size());
    assertEquals(2, ((List<?>) r.get(v[1])).size());
    assertEquals(0, ((List<?>) r.get(v[4])).size());
  }

  /** the path is one quad "path"; with the link 4 - 5 it makes a "two edges" quad, ... */
  @Test
  public void quadCensus() {
    Network net = pathAndLink();
    QuadCensus census = new QuadCensus();
    census.setNetwork(net);
    census.orbitAwareFrequencies(true);
    census.writeNonIndFreq(false);
    // Counts for the whole network go to a network attribute, which the first assertion reads.
    census.writeNetworkFreq(true);
    census.doAnalysis();
    // The nodes 0, 1, 2, 3 are the only four nodes that induce a path, so the count is 1.
    assertEquals(1.0, ((Number) ((NetworkAttribute) net.getNetworkAttributeManager()
        .getAttribute("quad path")).get()).doubleValue(), 1e-9);
    AttributeInterface<Node> ends = net.getNodeAttributeManager().getAttribute("quad path (end)");
    assertEquals(1.0, ends.getDouble(v[0]), 1e-9);
    // Node 1 is an inner node of that path, not an end.
    assertEquals(0.0, ends.getDouble(v[1]), 1e-9);
    // 4 - 5 with each link of the path: 0-1, 1-2, 2-3 are disjoint from it
    AttributeInterface<Node> matching = net.getNodeAttributeManager().getAttribute("quad two edges (end)");
    // Each of the node sets {4,5,0,1}, {4,5,1,2} and {4,5,2,3} induces exactly two disjoint links.
    assertEquals(3.0, matching.getDouble(v[4]), 1e-9);
  }
}
