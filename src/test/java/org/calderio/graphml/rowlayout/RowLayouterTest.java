/*
 * Checks that RowLayouter(10) gives a labeled node lying between two rows a row of its own and the
 * gap as its box, ignores the filtered node and adds no nodes to the graph.
 */
package org.calderio.graphml.rowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.i.Rect;
import org.calderio.graphml.label.LayoutGraph;
import org.junit.Test;

public class RowLayouterTest {

  /**
   * Every node is 40x20, so a node at y covers y..y+20.
   */
  private static Node node(LayoutGraph graph, double x, double y) {
    Node node = graph.createNode();
    graph.setSize(node, 40, 20);
    graph.setLocation(node, x, y);
    return node;
  }

  @Test
  public void labelBetweenTwoRowsGetsTheGapAsItsBox() {
    LayoutGraph graph = new LayoutGraph();
    Node upper = node(graph, 0, 0);
    // Overlapping the upper node's 0..20 band, this node joins its row and stretches it to 30.
    node(graph, 100, 10);
    Node lower = node(graph, 50, 100);
    Node filtered = node(graph, 0, 200);
    Node label = node(graph, 30, 50);
    graph.createEdge(upper, lower);
    NodeMap labeled = graph.createNodeMap();
    labeled.setBool(label, true);
    graph.addDataProvider(RowLabelLayouter.LABELED_NODES_DPKEY, labeled);

    RowLayouter rows = new RowLayouter(10);
    // The predicate is true only for filtered, which must then get row -1 and null bounds.
    rows.layout(graph, node -> node == filtered);

    assertEquals(0, rows.getRowIndex(upper));
    assertEquals(1, rows.getRowIndex(label));
    assertEquals(2, rows.getRowIndex(lower));
    assertEquals(-1, rows.getRowIndex(filtered));
    assertNull(rows.getNodeBounds(filtered, graph, null));
    // the upper row ends at 30 and the lower one starts at 100: the box lies 10 inside each
    Rect box = rows.getNodeBounds(label, graph, null);
    assertEquals(40, box.getY(), 1e-9);
    assertEquals(50, box.getHeight(), 1e-9);
    assertEquals(5, graph.nodeCount());
  }
}
