package de.caldenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.calderio.graphml.P.O;
import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class Helper4GraphsTest {

  @Test
  public void edgeIntersectsRectanglesAlongItsBendsOnly() {
    V graph = new V();
    p a = graph.createNode(0, 0);
    p b = graph.createNode(100, 0);
    d edge = graph.createEdge(a, b);
    O er = graph.getRealizer(edge);
    er.appendBend(50, 80);

    // the edge runs from (0,0) up to the bend (50,80) and down to (100,0)
    assertTrue(Helper4Graphs.intersect(er, new Rectangle(45, 70, 10, 20)));
    assertFalse(Helper4Graphs.intersect(er, new Rectangle(45, -5, 10, 10)));

    Helper4Graphs.removeAllBends(graph);
    assertTrue(Helper4Graphs.intersect(er, new Rectangle(45, -5, 10, 10)));
  }
}
