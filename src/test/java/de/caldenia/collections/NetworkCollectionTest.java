/*
 * Tests the admission rules of NetworkCollection and shows that the active-network set follows
 * focus. The static network helper builds a network whose nodes carry a Text attribute "name" with
 * the given values, and other tests import it. A network whose values of the identifying attribute
 * are not unique is refused, and validation drops a network that has lost that attribute.
 */
package de.caldenia.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class NetworkCollectionTest {

  /**
   * Creates one node per given value, in order; a repeated value gives two nodes with equal names,
   * which the first collection test uses to break uniqueness.
   */
  public static Network network(SimpleMediator mediator, String... names) {
    Network net = mediator.createNetwork();
    AttributeInterface<Node> name = net.getNodeAttributeManager().createAttribute("name", AttributeType.Text);
    for (String n : names) {
      name.set(net.getGraph2D().createNode(), n);
    }
    return net;
  }

  /** The first network fixes the identifying attribute; a network without unique values of it is refused. */
  @Test
  public void membersMustShareAnIdentifyingAttribute() throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    NetworkCollection collection = new NetworkCollection("waves");
    collection.addNetwork(network(mediator, "a", "b"));
    collection.addNetwork(network(mediator, "b", "c"));
    // The value b occurs in both networks and the collection still takes both, so uniqueness is
    // required only within each network.
    assertEquals(2, collection.getNetworkCount());
    assertEquals("name", collection.getAttribute());
    try {
      collection.addNetwork(network(mediator, "a", "a"));
      fail();
    } catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
      // The refused network is not kept: the count stays at two.
      assertEquals(2, collection.getNetworkCount());
    }
  }

  /** Deleting the identifying attribute from the first network removes that network on validation. */
  @Test
  public void firstNetworkLosingTheAttributeIsRemoved() throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    NetworkCollection collection = new NetworkCollection("waves");
    Network first = network(mediator, "a", "b");
    collection.addNetwork(first);
    collection.addNetwork(network(mediator, "b", "c"));
    first.getNodeAttributeManager().removeAttribute("name");
    // validate(false) reports the failed check by returning false and, as the count shows, also
    // removes the first network.
    assertEquals(false, collection.validate(false));
    assertEquals(1, collection.getNetworkCount());
  }

  /** "this network" holds the focused network only: a result opened in a new tab does not join it */
  @Test
  public void activeNetworkSetFollowsFocusNotCreation() {
    SimpleMediator mediator = new SimpleMediator();
    Network first = mediator.createNetwork();
    ActiveNetworkDummySet set = ActiveNetworkDummySet.getInstance(mediator);
    // The result is created and handed to setNetwork, yet until it is made active the set still
    // lists only first.
    Network result = mediator.setNetwork(mediator.createDummyNetwork(), true);
    assertEquals(Arrays.asList(first), set.getNetworks());
    mediator.setActiveNetwork(result);
    assertEquals(Arrays.asList(result), set.getNetworks());
  }
}
