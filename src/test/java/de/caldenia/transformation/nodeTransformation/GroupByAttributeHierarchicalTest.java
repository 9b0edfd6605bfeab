package de.caldenia.transformation.nodeTransformation;

import static org.junit.Assert.assertNotNull;

import de.caldenia.base.HierarchyNetwork;

import java.util.Arrays;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;
import org.junit.Test;

public class GroupByAttributeHierarchicalTest {

  /** A list value holding the same value twice still puts its node into a group. */
  @Test
  public void repeatedValueIsGrouped() {
    HierarchyNetwork net = new HierarchyNetwork();
    V g = net.getGraph2D();
    p node = g.createNode();
    s values = g.createNodeMap();
    values.set(node, Arrays.asList("a", "a"));

    new GroupByAttributeHierarchical().doCreateGroupNodes(values, net);

    assertNotNull(net.getParentNode(node));
  }
}
