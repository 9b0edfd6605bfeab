package org.calderio.graphml.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Rules of the stand-in graph the analyses rest on. */
public class GraphRulesTest {

  @Test
  public void removingANodeRemovesItsEdgesAndMapsKeepOtherValues() {
    h graph = new h();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    d ab = graph.createEdge(a, b);
    graph.createEdge(b, c);
    s map = graph.createNodeMap();
    map.setInt(c, 7);

    graph.removeNode(b);

    assertEquals(0, graph.E());
    assertFalse(graph.contains(ab));
    assertEquals(0, a.a());
    assertEquals(1, c.d());
    assertEquals(7, map.getInt(c));
  }

  @Test
  public void eventsComeInPrePostBrackets() {
    h graph = new h();
    final List<Integer> types = new ArrayList<Integer>();
    graph.addGraphListener(new n() {
      public void onGraphEvent(k event) {
        types.add(event.a());
      }
    });
    p a = graph.createNode();
    graph.firePreEvent();
    graph.createEdge(a, a);
    graph.removeNode(a);
    graph.firePostEvent();
    // pre, edge created, pre node removal, pre/post edge removal, node removed, post
    assertEquals("[0, 12, 1, 2, 4, 5, 3, 13]", types.toString());
  }

  @Test
  public void cyclicMovesWrapAround() {
    h graph = new h();
    p a = graph.createNode();
    p b = graph.createNode();
    q cursor = graph.nodes();
    cursor.toLast();
    cursor.cyclicNext();
    assertSame(a, cursor.node());
    cursor.cyclicPrev();
    assertSame(b, cursor.node());
  }
}
