package org.calderio.graphml.label;

import static org.junit.Assert.assertEquals;

import org.calderio.graphml.h.Node;
import org.calderio.graphml.i.Size;
import org.junit.Test;

public class NodeLabelModelTest {

  /** Top of the box of a 10x6 label placed at the given position on a 30x20 node at (0,0). */
  private static double top(int position) {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node node = graph.createNode();
    graph.setSize(node, 30, 20);
    graph.setLocation(node, 0, 0);
    return new NodeLabelModel().createLabelLayout(new Size(10, 6), graph.getNodeLayout(node),
        Integer.valueOf(position)).getBounds().y;
  }

  @Test
  public void innerTopAndBottomLabelsShareTheRowOfTheirInnerCorners() {
    // 512 lies with the top corners 8192 and 16384, 1024 with the bottom corners 32768 and 65536
    assertEquals(top(8192), top(512), 1e-9);
    assertEquals(top(32768), top(1024), 1e-9);
  }
}
