/*
 * Checks that OrthogonalEdgeRouter.placeSubtree lays three children in a row below the root and
 * routes axis-parallel edges from the root's centre to each child's centre, entering the child
 * with an east target port from its right.
 */
package org.calderio.graphml.radial;

import static org.junit.Assert.assertEquals;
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
  public void placesChildrenBelowInARowAndRoutesOrthogonalEdgesFromRootToChildren() {
    LayoutGraph graph = new LayoutGraph();
    Node root = graph.createNode();
    Node[] children = new Node[3];
    Edge[] edges = new Edge[3];
    for (int i = 0; i < 3; i++) {
      children[i] = graph.createNode();
      edges[i] = graph.createEdge(root, children[i]);
    }
    EdgeMap ports = graph.createEdgeMap();
    ports.set(edges[0], PortData.create(PortData.RIGHT));
    graph.addDataProvider(LayoutDataKeys.TARGET_PORT, ports);

    new OrthogonalEdgeRouter().placeSubtree(graph, root);

    for (int i = 0; i < 3; i++) {
      // children one spacing (40) below the root and 40 apart; the first one's east detour counts in the gap
      assertEquals(graph.getY(root) + graph.getHeight(root) + 40, graph.getY(children[i]), 1e-9);
      if (i > 0) {
        // Worked case: if the first child ends at x = 100, the second must start at 100 + 20 + 40
        // = 160; later gaps are 40 alone.
        double left = i == 1 ? graph.getX(children[0]) + graph.getWidth(children[0]) + 20
            : graph.getX(children[i - 1]) + graph.getWidth(children[i - 1]);
        assertEquals(left + 40, graph.getX(children[i]), 1e-9);
      }
      Object[] path = graph.getPath(edges[i]).toArray();
      assertEquals(graph.getCenter(root), path[0]);
      assertEquals(graph.getCenter(children[i]), path[path.length - 1]);
      for (int k = 1; k < path.length; k++) {
        Point a = (Point) path[k - 1];
        Point b = (Point) path[k];
        // Exact equality: a bend off by a rounding error fails the test.
        assertTrue("edge " + i + " segment " + k, a.x == b.x || a.y == b.y);
      }
    }
    // the edge to the first child enters from the east
    Object[] path = graph.getPath(edges[0]).toArray();
    // The second-to-last point sits at the child's centre height and right of its box, so the last
    // segment is horizontal.
    assertEquals(graph.getCenterY(children[0]), ((Point) path[path.length - 2]).y, 1e-9);
    assertTrue(((Point) path[path.length - 2]).x > graph.getX(children[0]) + graph.getWidth(children[0]));
  }
}
