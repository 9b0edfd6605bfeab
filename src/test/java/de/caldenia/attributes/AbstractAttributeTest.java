/*
 * Checks that an integer node attribute switched to decimals keeps a stored value, and that a node
 * without one follows the default set after the switch.
 */
package de.caldenia.attributes;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class AbstractAttributeTest {

  /** After a type change, a node without an own value still follows the default. */
  @Test
  public void typeChangeKeepsDefaultValues() {
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();
    Node set = net.getGraph2D().createNode();
    Node unset = net.getGraph2D().createNode();
    // The last argument is the default, which is 1 at first.
    AttributeInterface<Node> a = net.getNodeAttributeManager().createAttribute("a", AttributeType.Integer, 1);
    a.set(set, 5);
    a.setType(AttributeType.Decimal);
    a.setDefaultValue(2.0);
    // The unset node reads the new default 2.0, not the old default 1.
    assertEquals(2.0, a.getDouble(unset), 0);
    // The stored integer 5 reads back as 5.0 after the type change.
    assertEquals(5.0, a.getDouble(set), 0);
  }
}
