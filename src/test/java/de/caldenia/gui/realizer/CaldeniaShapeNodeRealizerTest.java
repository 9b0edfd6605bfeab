package de.caldenia.gui.realizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.bO;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class CaldeniaShapeNodeRealizerTest {

  @Test
  public void createdNodeGetsItsOwnCopyOfTheDefaultRealizer() {
    V graph = new V();
    CaldeniaShapeNodeRealizer template = new CaldeniaShapeNodeRealizer((byte) 2);
    template.setFillColor(Color.RED);
    graph.setDefaultNodeRealizer(template);

    p node = graph.createNode();
    bO realizer = graph.getRealizer(node);
    assertTrue(realizer instanceof CaldeniaShapeNodeRealizer);
    assertNotSame(template, realizer);
    assertEquals(2, ((CaldeniaShapeNodeRealizer) realizer).getShapeType());
    assertEquals(Color.RED, realizer.getFillColor());
    assertSame(node, realizer.getNode());

    // changing the node's realizer leaves the template (and later nodes) alone
    realizer.setFillColor(Color.BLUE);
    assertEquals(Color.RED, graph.getRealizer(graph.createNode()).getFillColor());
  }
}
