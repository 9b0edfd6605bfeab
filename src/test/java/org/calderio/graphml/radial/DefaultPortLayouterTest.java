/*
 * Checks that DefaultPortLayouter.computePortPlacement, given a node with a 40x20 box and one east
 * source port, yields a placement whose centre minus its offsets lands at (20, 60).
 */
package org.calderio.graphml.radial;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.EdgeMap;
import org.calderio.graphml.h.Node;
import org.calderio.graphml.h.NodeMap;
import org.calderio.graphml.label.LayoutDataKeys;
import org.calderio.graphml.label.LayoutGraph;
import org.calderio.graphml.label.PortData;
import org.junit.Test;

public class DefaultPortLayouterTest {

  @Test
  public void eastPortFinishedSouthMovesEachBoundByItsOwnSetter() {
    LayoutGraph graph = new LayoutGraph();
    Node node = graph.createNode();
    EdgeMap ports = graph.createEdgeMap();
    // Only the source side is registered; the edge's other end has no port data.
    ports.set(graph.createEdge(node, graph.createNode()), PortData.create(PortData.RIGHT));
    graph.addDataProvider(LayoutDataKeys.SOURCE_PORT, ports);
    NodeMap shapes = graph.createNodeMap();
    LayoutSpec.PortPlacement box = new LayoutSpec.PortPlacement();
    // Bounds start at (0,0) and are 40x20, with the centre set below at their middle.
    box.setBounds(0, 0, 40, 20);
    box.setCenter(20, 10);
    shapes.set(node, box);

    LayoutSpec.PortPlacement placement = new DefaultPortLayouter().computePortPlacement(shapes, null, graph, node, (byte) 0);

    // alignUpper puts the east side past the margin (60) into the right (high) bound, and
    // finishSouth's alignRight the bottom side (20) into the left (low) bound; the path ends at (low, high)
    assertEquals(20, placement.getCenterX() - placement.offsetX, 0);
    assertEquals(60, placement.getCenterY() - placement.offsetY, 0);
  }
}
