/*
 * Drives the main window's delete-duplicates command on a network with two parallel edges a-b and
 * one edge b-c, all three selected, and expects only one of the parallel pair to be removed.
 */
package de.caldenia.gui.window;

import static org.junit.Assert.assertEquals;

import de.caldenia.base.Network;
import de.caldenia.gui.WindowMediator;

import java.awt.GraphicsEnvironment;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Assume;
import org.junit.Test;

public class CaldeniaWindowTest {

  /** Of two parallel edges one is deleted; the edge without a twin stays. */
  @Test(timeout = 30000)
  public void deleteDuplicatesKeepsEdgesWithoutTwin() {
    // A real window is needed, so the test is skipped, not failed, on a machine without a display.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    WindowMediator mediator = WindowMediator.get();
    Network net = mediator.createNetwork();
    Node a = net.getGraph2D().createNode();
    Node b = net.getGraph2D().createNode();
    Node c = net.getGraph2D().createNode();
    for (Edge edge : new Edge[] { net.createEdge(a, b, false), net.createEdge(a, b, false), net.createEdge(b, c, false) }) {
      net.getGraph2D().setSelected(edge, true);
    }

    mediator.getWindow().doDeleteDuplicates();

    // Three edges minus one of the twins leaves two.
    assertEquals(2, net.getGraph2D().edgeCount());
  }
}
