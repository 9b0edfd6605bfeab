/*
 * Opens the link property dialog through the shared window mediator on a collection of two
 * networks and applies it to their selected links. One case checks that a change lands in the
 * network that holds the selected link, the other that label colours the dialog was not asked to
 * change are kept. Each case disposes the dialog in finally, so the next one starts without it.
 */
package de.caldenia.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;
import de.caldenia.gui.WindowMediator;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

import org.calderio.graphml.h.Edge;
import org.junit.Assume;
import org.junit.Test;

public class EdgePropertyTest {

  private static Edge link(Network net) {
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
    Edge e = link(second);
    second.getGraph2D().setSelected(e, true);
    NetworkCollection both = new NetworkCollection("both");
    both.addNetwork(first);
    both.addNetwork(second);

    EdgeProperty dialog = new EdgeProperty(mediator);
    try {
      dialog.notifyApplyOnSelection(both, true);
      // Position 0 of the direction choice makes the link directed, as the assertion below checks.
      dialog.setValuePos("property.direction", 0);
      dialog.doApply();
      assertTrue(second.isDirected(e));
    } finally {
      dialog.dispose();
    }
  }

  /** one selected link per network, with differing label colours: apply keeps each colour */
  @Test(timeout = 30000)
  public void differingSingleLabelsKeepTheirColours() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SimpleMediator mediator = WindowMediator.get();
    NetworkCollection both = new NetworkCollection("labels");
    Edge[] links = new Edge[2];
    // Two different colours, so no single shared value can match both and the dialog has to leave
    // each one as it is.
    Color[] colours = {Color.BLUE, Color.RED};
    for (int i = 0; i < 2; i++) {
      Network net = mediator.createNetwork();
      links[i] = link(net);
      net.getGraph2D().getRealizer(links[i]).getLabel().setTextColor(colours[i]);
      net.getGraph2D().setSelected(links[i], true);
      both.addNetwork(net);
    }

    EdgeProperty dialog = new EdgeProperty(mediator);
    try {
      dialog.notifyApplyOnSelection(both, true);
      // Apply is pressed without changing any field, so each network's link has to keep its own
      // colour.
      dialog.doApply();
      for (int i = 0; i < 2; i++) {
        // Networks come back from the collection in the order they were added, so index i pairs
        // with links[i].
        assertEquals(colours[i], both.getNetworks().get(i).getGraph2D().getRealizer(links[i]).getLabel().getTextColor());
      }
    } finally {
      dialog.dispose();
    }
  }
}
