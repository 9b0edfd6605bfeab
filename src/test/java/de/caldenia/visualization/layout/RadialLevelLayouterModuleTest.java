/*
 * Checks that RadialLevelLayouterModule lays out the network that is active when start is called,
 * not the one that was active when the module was built. Both networks come from the window
 * mediator. The second gets integer level and pos node attributes and a binary inner_seg edge
 * attribute, and its three children must end on one circle around the root. The test is skipped
 * without a display.
 */
package de.caldenia.visualization.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.WindowMediator;

import java.awt.GraphicsEnvironment;

import org.calderio.graphml.P.Graph2D;
import org.calderio.graphml.h.Node;
import org.junit.Assume;
import org.junit.Test;

public class RadialLevelLayouterModuleTest {

  @Test
  public void laysOutTheNetworkActiveWhenRun() {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SimpleMediator mediator = WindowMediator.get();
    Network first = mediator.createNetwork();
    first.getGraph2D().createNode();
    // first is active when the module is built; the later switch to second is what the test
    // checks.
    mediator.setActiveNetwork(first);
    RadialLevelLayouterModule module = new RadialLevelLayouterModule(mediator);
    // The background option is switched off before start, and the positions are read right after
    // start returns.
    module.getOptionHandler().getItem(RadialLevelLayouterModule.BACKGROUND).setValue(false);

    // a root on level 1 and three children on level 2
    Network second = mediator.createNetwork();
    Graph2D graph = second.getGraph2D();
    AttributeInterface<Node> level = second.getNodeAttributeManager().createAttribute("level", AttributeType.Integer);
    AttributeInterface<Node> pos = second.getNodeAttributeManager().createAttribute("pos", AttributeType.Integer);
    second.getEdgeAttributeManager().createAttribute("inner_seg", AttributeType.Binary);
    Node root = graph.createNode();
    Node[] children = new Node[3];
    level.setInt(root, 1);
    pos.setInt(root, 1);
    for (int i = 1; i <= 3; i++) {
      Node child = children[i - 1] = graph.createNode();
      level.setInt(child, 2);
      pos.setInt(child, i);
      second.createEdge(root, child, false);
    }
    mediator.setActiveNetwork(second);
    mediator.getWindow().getActiveView().setSize(600, 600);

    module.start(graph);

    // the children lie on one ring around the root
    double radius = distance(graph, root, children[0]);
    assertTrue(radius > 0);
    // The tolerance scales with the radius: one millionth of it.
    assertEquals(radius, distance(graph, root, children[1]), 1e-6 * radius);
    assertEquals(radius, distance(graph, root, children[2]), 1e-6 * radius);
  }

  private static double distance(Graph2D graph, Node u, Node v) {
    return Math.hypot(graph.getCenterX(u) - graph.getCenterX(v), graph.getCenterY(u) - graph.getCenterY(v));
  }
}
