/*
 * Checks that SelectionStorage, built over a graph where node a and edge ab are selected, clears
 * the whole selection on deSelectAll and on reSelectAll brings back exactly what was selected.
 */
package de.caldenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class SelectionStorageTest {

  @Test
  public void storedSelectionIsRemovedAndRestored() {
    Graph2D graph = new Graph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Edge ab = graph.createEdge(a, b);
    graph.setSelected(a, true);
    graph.setSelected(ab, true);

    SelectionStorage storage = new SelectionStorage(graph);

    storage.deSelectAll();
    assertTrue(graph.isSelectionEmpty());

    storage.reSelectAll();
    assertTrue(graph.isSelected(a));
    assertTrue(graph.isSelected(ab));
    // c was never selected, so reSelectAll must not select more than it stored.
    assertFalse(graph.isSelected(c));
  }
}
