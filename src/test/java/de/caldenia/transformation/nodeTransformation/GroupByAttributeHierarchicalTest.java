/*
 * Calls the grouping step directly with a node map instead of an attribute, so no mediator or
 * attribute manager is needed. The assertion only checks that some parent exists, not which group
 * it is.
 */
package de.caldenia.transformation.nodeTransformation;

import static org.junit.Assert.assertNotNull;

import de.caldenia.base.HierarchyNetwork;

import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class GroupByAttributeHierarchicalTest {

  /** A list value holding the same value twice still puts its node into a group. */
  @Test
  public void repeatedValueIsGrouped() {
    HierarchyNetwork net = new HierarchyNetwork();
    Graph2D g = net.getGraph2D();
    Node node = g.createNode();
    NodeMap values = g.createNodeMap();
    // The single node's list holds "a" twice.
    values.set(node, Arrays.asList("a", "a"));

    new GroupByAttributeHierarchical().doCreateGroupNodes(values, net);

    assertNotNull(net.getParentNode(node));
  }
}
