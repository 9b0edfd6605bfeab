package org.calderio.graphml.radial;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.g;
import org.calderio.graphml.h.p;
import org.calderio.graphml.h.s;
import org.calderio.graphml.label.LayoutDataKeys;
import org.calderio.graphml.label.PortData;
import org.calderio.graphml.label.Q;
import org.junit.Test;

public class DefaultPortLayouterTest {

  @Test
  public void eastPortFinishedSouthLeavesPastTheMarginAndConnectsOnTheBottomLine() {
    Q graph = new Q();
    p node = graph.createNode();
    g ports = graph.createEdgeMap();
    ports.set(graph.createEdge(node, graph.createNode()), PortData.create(PortData.RIGHT));
    graph.addDataProvider(LayoutDataKeys.SOURCE_PORT, ports);
    s shapes = graph.createNodeMap();
    LayoutSpec.PortPlacement box = new LayoutSpec.PortPlacement();
    box.setBounds(0, 0, 40, 20);
    box.setCenter(20, 10);
    shapes.set(node, box);

    LayoutSpec.PortPlacement placement = new DefaultPortLayouter().computePortPlacement(shapes, null, graph, node, (byte) 0);

    // the path runs from the centre east to the margin of 20 and then down to the bottom side
    assertEquals(0, placement.getX(), 0);
    assertEquals(60, placement.getWidth(), 0);
    assertEquals(20, placement.getHeight(), 0);
    assertEquals(60, placement.getCenterX() - placement.offsetX, 0);
    assertEquals(20, placement.getCenterY() - placement.offsetY, 0);
  }
}
