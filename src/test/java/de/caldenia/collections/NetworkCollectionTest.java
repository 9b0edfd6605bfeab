package de.caldenia.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import org.calderio.graphml.h.p;
import org.junit.Test;

public class NetworkCollectionTest {

  private static Network network(SimpleMediator mediator, String... names) {
    Network net = mediator.createNetwork();
    AttributeInterface<p> name = net.getNodeAttributeManager().createAttribute("name", AttributeType.Text);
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
    assertEquals(2, collection.getNetworkCount());
    assertEquals("name", collection.getAttribute());
    try {
      collection.addNetwork(network(mediator, "a", "a"));
      fail();
    } catch (NetworkCollection.CollectionConditionsNotFulfilledException e) {
      assertEquals(2, collection.getNetworkCount());
    }
  }
}
