package de.caldenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.d;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class SelectionStorageTest {

  @Test
  public void storedSelectionIsRemovedAndRestored() {
    V graph = new V();
    p a = graph.createNode();
    p b = graph.createNode();
    p c = graph.createNode();
    d ab = graph.createEdge(a, b);
    graph.setSelected(a, true);
    graph.setSelected(ab, true);

    SelectionStorage storage = new SelectionStorage(graph);

    storage.deSelectAll();
    assertTrue(graph.isSelectionEmpty());

    storage.reSelectAll();
    assertTrue(graph.isSelected(a));
    assertTrue(graph.isSelected(ab));
    assertFalse(graph.isSelected(c));
  }
}
