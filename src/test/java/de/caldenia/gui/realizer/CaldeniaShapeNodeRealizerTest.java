/*
 * Sets a red CaldeniaShapeNodeRealizer of shape type 2 as the graph's default realizer. A created
 * node must get its own realizer of the same class, shape and colour, bound to that node, and
 * changing that realizer must leave the default alone.
 */
package de.caldenia.gui.realizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.P.NodeRealizer;

public class CaldeniaShapeNodeRealizerTest {

  @Test
  public void createdNodeGetsItsOwnCopyOfTheDefaultRealizer() {
    Graph2D graph = new Graph2D();
    CaldeniaShapeNodeRealizer template = new CaldeniaShapeNodeRealizer((byte) 2);
    template.setFillColor(Color.RED);
    graph.setDefaultNodeRealizer(template);

    Node node = graph.createNode();
    NodeRealizer realizer = graph.getRealizer(node);
    assertTrue(realizer instanceof CaldeniaShapeNodeRealizer);
    // A separate instance, because a shared template would tie all nodes to one realizer and one
    // set of properties.
    assertNotSame(template, realizer);
    assertEquals(2, ((CaldeniaShapeNodeRealizer) realizer).getShapeType());
    assertEquals(Color.RED, realizer.getFillColor());
    assertSame(node, realizer.getNode());

    // changing the node's realizer leaves the template (and later nodes) alone
    realizer.setFillColor(Color.BLUE);
    assertEquals(Color.RED, graph.getRealizer(graph.createNode()).getFillColor());
  }
}
