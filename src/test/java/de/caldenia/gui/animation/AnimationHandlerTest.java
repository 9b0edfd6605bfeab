/*
 * Builds two networks of three nodes with the same text ids n0 to n2, the second placed 300 lower,
 * with one and with two undirected links, and animates one step from the first to the second
 * within a collection. The animation graph must then hold the three shared nodes and the target's
 * two links, and its third node must stand at the target's y.
 */
package de.caldenia.gui.animation;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.WindowMediator;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.Timer;

import org.calderio.graphml.h.Node;
import org.junit.Assume;
import org.junit.Test;

public class AnimationHandlerTest {

  private static Node[] nodes(Network net, int shift) {
    // Each call creates its own id attribute on the network it is given, so nodes of different
    // networks match only by equal text.
    AttributeInterface<Node> id = net.getNodeAttributeManager().createAttribute("id", AttributeType.Text);
    Node[] nodes = new Node[3];
    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = net.getGraph2D().createNode();
      id.set(nodes[i], "n" + i);
      net.getGraph2D().setCenter(nodes[i], 100 * i, shift);
    }
    return nodes;
  }

  /** A step matches the nodes of both networks by id: they move, and the target's links stand. */
  @Test(timeout = 30000)
  public void nodesSharedByIdMoveToTheTargetNetwork() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SimpleMediator mediator = WindowMediator.get();
    Network d1 = mediator.createNetwork();
    Node[] a = nodes(d1, 0);
    d1.createEdge(a[0], a[1], false);
    Network d2 = mediator.createNetwork();
    Node[] b = nodes(d2, 300);
    d2.createEdge(b[0], b[1], false);
    d2.createEdge(b[1], b[2], false);
    NetworkCollection collection = new NetworkCollection("waves");
    collection.addNetwork(d1);
    collection.addNetwork(d2);

    // While the handler is built, this disposes any showing AnimationWindow every 100 ms, so the
    // window it opens is closed again and construction returns.
    Timer user = new Timer(100, e -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof AnimationWindow && w.isShowing()) {
          w.dispose();
        }
      }
    });
    user.start();
    AnimationHandler handler = new AnimationHandler(mediator, collection);
    user.stop();
    handler.doAnimate(AnimationHandler.AnimationMode.NEXT);

    assertEquals(3, handler.getAnimationGraph().nodeCount());
    assertEquals(2, handler.getAnimationGraph().edgeCount());
    // After the NEXT step the third node stands at y 300, the shift of the target network, within
    // 1e-9.
    assertEquals(300, handler.getAnimationGraph().getCenterY(handler.getAnimationGraph().getNodeArray()[2]), 1e-9);
  }
}
