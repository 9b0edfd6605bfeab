/*
 * Runs two divisive clusterings on six nodes that form the triangles 0-1-2 and 3-4-5, joined only
 * by the link 2-3. The builder keeps that link in bridge and the nodes in v, so the tests can look
 * up the edge order and the node results of the network it returned. Girvan-Newman is expected to
 * write its removal order into a named edge attribute and to put the two triangles in different
 * clusters. Lambda sets are expected to return one list of set numbers per node.
 */
package de.caldenia.analysis.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.HierarchyNetwork;
import de.caldenia.base.Network;

import java.util.Arrays;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;

/** Girvan-Newman edge order and lambda sets on two triangles joined by one link. */
public class DivisiveClusteringTest {

  private Node[] v;

  /**
   * The only link between the two triangles.
   */
  private Edge bridge;

  private Network twoTriangles() {
    Network net = new HierarchyNetwork();
    v = new Node[6];
    for (int i = 0; i < 6; i++) {
      v[i] = net.getGraph2D().createNode();
    }
    int[][] links = { {0, 1}, {1, 2}, {0, 2}, {3, 4}, {4, 5}, {3, 5} };
    for (int[] l : links) {
      net.createEdge(v[l[0]], v[l[1]], false);
    }
    // Created last, after the six triangle links.
    bridge = net.createEdge(v[2], v[3], false);
    return net;
  }

  /** the edge order goes to the attribute named for it, the bridge is removed first */
  @Test
  @SuppressWarnings("unchecked")
  public void girvanNewmanEdgeOrder() {
    Network net = twoTriangles();
    GNCEdgeOrder algo = new GNCEdgeOrder();
    algo.setCreateEdgeOrderAttr(true, "GNC-edge order");
    algo.setHierarchy(false);
    algo.setNetwork(net);
    algo.doAnalysis();
    AttributeInterface<Edge> order =
        (AttributeInterface<Edge>) net.getEdgeAttributeManager().getAttribute("GNC-edge order");
    assertNotNull(order);
    // The bridge lies on the shortest path of all nine pairs with one node in each triangle, more
    // than any triangle link does, so it comes first with order 1.
    assertEquals(1, order.getInt(bridge));
    NodeMap r = algo.getNodeResult();
    assertEquals(r.getInt(v[0]), r.getInt(v[2]));
    assertNotEquals(r.getInt(v[0]), r.getInt(v[3]));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void lambdaSets() {
    Network net = twoTriangles();
    AttributeInterface<Edge> weight = (AttributeInterface<Edge>) net.getEdgeAttributeManager()
        .createAttribute("w", AttributeStructure.AttributeType.Integer, 1);
    LambdaSetClustering algo = new LambdaSetClustering();
    algo.setEdgeWeight(weight);
    algo.setNetwork(net);
    algo.doAnalysis();
    // cutting the bridge splits the graph (lambda 1: the root, unnumbered); a triangle needs two
    // cuts (lambda 2): the triangles are sets 1 and 2
    for (int i = 0; i < 6; i++) {
      // Each node's result is a list, compared as a whole with the one-element list holding its
      // triangle's set number.
      assertEquals(Arrays.asList(i < 3 ? 1 : 2), algo.getNodeResult().get(v[i]));
    }
  }
}
