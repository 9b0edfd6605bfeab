/*
 * Sorts a Long attribute "id" and a Text attribute "name" with the type comparator of
 * Helper4Attributes and checks the resulting order. The list starts as id, name, so a passing sort
 * must reverse it, which shows that Long is handled by the comparator at all.
 */
package de.caldenia.attributes;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class Helper4AttributesTest {

  /** A long attribute (as read from GraphML) is ordered with the others, as the property dialogs sort them. */
  @Test
  public void typeComparatorOrdersLongAttributes() {
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();
    AttributeManager<?> m = net.getNodeAttributeManager();
    List<AttributeInterface<?>> attributes = new ArrayList<AttributeInterface<?>>();
    attributes.add(m.createAttribute("id", AttributeType.Long));
    attributes.add(m.createAttribute("name", AttributeType.Text));
    Collections.sort(attributes, Helper4Attributes.getTypeComparator());
    // The Text attribute must come ahead of the Long one after the sort.
    assertEquals("name", attributes.get(0).getName());
    assertEquals("id", attributes.get(1).getName());
  }
}
