/*
 * Runs OrthogonalEdgeRouter's four phases in the order hideEdges, showEdges, assignEdgesToSides,
 * routeEdges on a 60x40 node with one ordinary edge and two self-loops, then checks the loop paths
 * and that the ordinary edge kept no bends.
 */
package org.calderio.graphml.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Point;
import org.calderio.graphml.label.LayoutDataKeys;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PortData;
import org.junit.Test;

public class OrthogonalEdgeRouterTest {

  @Test
  public void routesSelfLoopsOrthogonallyAroundTheirNodeAndLeavesOtherEdges() {
    LayoutGraph graph = new LayoutGraph();
    Node node = graph.createNode();
    // No location is set, yet the checks below take the node box as (0,0)-(60,40), so the test
    // relies on a new node starting at the origin.
    graph.setSize(node, 60, 40);
    Edge plain = graph.createEdge(node, graph.createNode());
    Edge[] loops = { graph.createEdge(node, node), graph.createEdge(node, node) };
    EdgeMap ports = graph.createEdgeMap();
    for (Edge loop : loops) {
      ports.set(loop, PortData.of((byte) 0)); // no side: the router places both ends
    }
    // One map feeds both providers, so each loop reads the same PortData at both ends.
    graph.addDataProvider(LayoutDataKeys.SOURCE_PORT, ports);
    graph.addDataProvider(LayoutDataKeys.TARGET_PORT, ports);

    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter(graph, new PortLayout());
    router.hideEdges();
    router.showEdges();
    router.assignEdgesToSides();
    router.routeEdges();

    assertEquals(0, graph.getEdgeLayout(plain).pointCount());
    Object[][] paths = { graph.getPath(loops[0]).toArray(), graph.getPath(loops[1]).toArray() };
    for (Object[] path : paths) {
      assertTrue(path.length > 3);
      // both ends on the border of the node, every bend outside it, every segment axis-parallel
      for (int k = 0; k < path.length; k++) {
        Point pt = (Point) path[k];
        // inside is the open box and onBorder the closed box minus it: (60, 20) is on the border,
        // while (61, 20) is neither, which is what every bend must be.
        boolean inside = pt.x > 0 && pt.x < 60 && pt.y > 0 && pt.y < 40;
        boolean onBorder = !inside && pt.x >= 0 && pt.x <= 60 && pt.y >= 0 && pt.y <= 40;
        assertTrue("point " + k + " " + pt, k == 0 || k == path.length - 1 ? onBorder : !inside && !onBorder);
        if (k > 0) {
          Point prev = (Point) path[k - 1];
          assertTrue("segment " + k, Math.abs(prev.x - pt.x) < 1e-9 || Math.abs(prev.y - pt.y) < 1e-9);
        }
      }
    }
    // the two loops are laid one outside the other: they share no point
    for (Object a : paths[0]) {
      for (Object b : paths[1]) {
        // Points are compared with equals, so the two loops may not even share an end on the
        // border.
        assertFalse(a + " shared", a.equals(b));
      }
    }
  }
}
