/*
 * Exercises grouping in a hierarchy network: creating a group around nodes, closing it into a
 * folder, moving and reopening it, and removing the group node. Closing hides the children and
 * redirects their links to outside nodes onto the folder, while the network still records which
 * child each redirected link really starts at. Opening brings back the children and the original
 * link. It also shifts the children by the distance the folder moved while closed.
 */
package de.caldenia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class HierarchyNetworkTest {

  @Test
  public void closedGroupHidesItsChildrenAndOpeningMovesThemWithTheFolder() {
    HierarchyNetwork net = new HierarchyNetwork();
    Graph2D g = net.getGraph2D();
    Node a = g.createNode(0, 0);
    Node b = g.createNode(100, 0);
    Node outside = g.createNode(300, 0);
    // The only link from a group member to a node outside the group.
    g.createEdge(b, outside);
    Node group = net.createGroupNode(g);
    net.setParentNode(a, group);
    net.setParentNode(b, group);
    assertTrue(net.isGroupNode(group));

    net.closeGroupNode(group);
    assertTrue(net.isFolderNode(group));
    assertFalse(g.contains(a));
    assertFalse(g.contains(b));
    // the edge to the outside node now ends at the folder
    Edge inter = outside.edges().edge();
    assertSame(group, inter.opposite(outside));
    assertTrue(net.isInterEdge(inter));
    // The network still knows which child the redirected link originally came from.
    assertSame(b, net.getRealSource(inter));

    // The move happens while the group is closed, so only the folder changes position until it is
    // opened.
    g.moveBy(group, 50, 0);
    net.openFolder(group);
    assertTrue(g.contains(a));
    assertEquals(1, outside.degree());
    assertSame(b, outside.edges().edge().opposite(outside));
    // the children moved along with the folder
    assertEquals(50, g.getCenterX(a), 1e-9);
    assertEquals(150, g.getCenterX(b), 1e-9);
  }

  /** Ungrouping removes the group node (CaldeniaWindow.doUngroup): its children are top level again. */
  @Test
  public void removingAGroupNodeLeavesItsChildrenAtTopLevel() {
    HierarchyNetwork net = new HierarchyNetwork();
    Graph2D g = net.getGraph2D();
    Node a = g.createNode(0, 0);
    Node group = net.createGroupNode(g);
    net.setParentNode(a, group);

    // The group node is removed directly from the graph, not through a method of the network.
    g.removeNode(group);

    assertEquals(null, net.getParentNode(a));
    assertFalse(net.containsGroups());
  }
}
