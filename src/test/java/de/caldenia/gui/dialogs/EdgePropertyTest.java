package de.caldenia.gui.dialogs;

import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.WindowMediator;

import java.awt.GraphicsEnvironment;

import org.calderio.graphml.h.d;
import org.junit.Assume;
import org.junit.Test;

public class EdgePropertyTest {

  private static d link(Network net) {
    return net.createEdge(net.getGraph2D().createNode(), net.getGraph2D().createNode(), false);
  }

  /** the first network of the set has no selected link; the change goes to the second one's */
  @Test(timeout = 30000)
  public void directionGoesToTheNetworkOfTheSelectedLink() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SimpleMediator mediator = WindowMediator.get();
    Network first = mediator.createNetwork();
    link(first);
    Network second = mediator.createNetwork();
    d e = link(second);
    second.getGraph2D().setSelected(e, true);
    NetworkCollection both = new NetworkCollection("both");
    both.addNetwork(first);
    both.addNetwork(second);

    EdgeProperty dialog = new EdgeProperty(mediator);
    try {
      dialog.notifyApplyOnSelection(both, true);
      dialog.setValuePos("property.direction", 0);
      dialog.doApply();
      assertTrue(second.isDirected(e));
    } finally {
      dialog.dispose();
    }
  }
}
