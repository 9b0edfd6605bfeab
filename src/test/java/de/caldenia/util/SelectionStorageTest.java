package de.caldenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.calderio.graphml.P.V;
import org.calderio.graphml.P.ap;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class SelectionStorageTest {

  @Test
  public void storedSelectionIsRemovedAndRestoredWithOneEventPerChange() {
    V graph = new V();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    d ab = graph.createEdge(a, b);
    graph.setSelected(a, true);
    graph.setSelected(ab, true);

    final List<ap> events = new ArrayList<>();
    graph.addGraph2DSelectionListener(events::add);
    SelectionStorage storage = new SelectionStorage(graph);

    storage.deSelectAll();
    assertTrue(graph.isSelectionEmpty());
    assertEquals(2, events.size());

    storage.reSelectAll();
    assertTrue(graph.isSelected(a));
    assertTrue(graph.isSelected(ab));
    assertFalse(graph.isSelected(c));
    assertEquals(4, events.size());
    for (ap e : events) {
      // each event names the item and tells whether it is a node or an edge
      assertEquals(e.c() == a, e.a());
      assertEquals(e.c() == ab, e.b());
    }

    // selecting an item that is selected already changes nothing and tells nobody
    graph.setSelected(a, true);
    assertEquals(4, events.size());
  }
}
