/*
 * Checks that GroupLayouter's placement encloses the grouped nodes a and b where they lie plus an
 * external node placed from the parent's centre, widened by the insets, and that the group is
 * recorded under the parent.
 */
package org.calderio.graphml.radial;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.geom.Insets;
import org.calderio.graphml.grouping.GroupingKeys;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeList;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutGraph;
import org.junit.Test;

public class GroupLayouterTest {

  @Test
  public void groupBoundsEncloseGroupedNodesAndExternalNodesAtTheParentCenterWithInsets() {
    LayoutGraph graph = new LayoutGraph();
    Node parent = graph.createNode(), group = graph.createNode(), a = graph.createNode(), b = graph.createNode(), external = graph.createNode();
    graph.createEdge(a, parent);
    graph.createEdge(b, parent);
    graph.setSize(a, 10, 10);
    graph.setLocation(a, 0, 0);
    graph.setSize(b, 20, 10);
    graph.setLocation(b, 50, 30);
    graph.setSize(external, 4, 4);
    graph.setLocation(external, 5, 5);
    NodeMap ids = graph.createNodeMap(), parentIds = graph.createNodeMap();
    for (Node n : new Node[] {parent, group, a, b, external}) {
      // Each node is its own id, so the parent ids set below are the group node itself.
      ids.set(n, n);
    }
    parentIds.set(a, group);
    parentIds.set(b, group);
    graph.addDataProvider(GroupingKeys.NODE_ID_KEY, ids);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_KEY, parentIds);
    NodeMap parentMap = graph.createNodeMap();
    // Only the external node has a parent entry, so only it is offset from the parent's centre.
    parentMap.set(external, parent);
    LayoutSpec.PortPlacement parentPlacement = new LayoutSpec.PortPlacement();
    parentPlacement.setBounds(100, 100, 30, 30);
    parentPlacement.setCenter(115, 115);
    NodeMap placements = graph.createNodeMap();
    placements.set(parent, parentPlacement);
    NodeList nodes = new NodeList();
    nodes.add(group);
    nodes.add(a);
    nodes.add(b);
    nodes.add(external);

    LayoutSpec.PortPlacement placement = new GroupLayouter(new DefaultPortLayouter(), group, nodes, graph.createNodeMap(), parentMap, new Insets(5, 5, 5, 5))
        .computePortPlacement(placements, null, graph, parent, (byte) 4);

    // a and b at their own places, the external node at the parent centre (115,115) plus its location (5,5)
    assertEquals(-5, placement.getX(), 1e-9);
    assertEquals(-5, placement.getY(), 1e-9);
    assertEquals(134, placement.getWidth(), 1e-9);
    assertEquals(134, placement.getHeight(), 1e-9);
    assertEquals(-120, graph.getX(group), 1e-9);
    // The test set no parentMap entry for the group, so computePortPlacement must add it.
    assertEquals(parent, parentMap.get(group));
  }
}
