/*
 * Checks the geometric mean operation on a single node. Two decimal node attributes hold 2 and 8.
 * The operation reads both from the attribute list and writes into an output attribute backed by a
 * map. The expected 4.0 is sqrt(2 × 8) = sqrt(16).
 */
package de.caldenia.operations.algorithms.manipulations;

import static org.junit.Assert.assertEquals;

import de.caldenia.attributes.Attribute;
import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.attributes.DummyAttribute;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class GeometricMeanOperationTest {

  @SuppressWarnings("unchecked")
  @Test
  public void combinesTwoAttributesIntoTheirGeometricMean() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    AttributeInterface<Node> a = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("a", AttributeStructure.AttributeType.Decimal);
    AttributeInterface<Node> b = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("b", AttributeStructure.AttributeType.Decimal);
    Node node = network.getGraph2D().createNode();
    a.set(node, 2.0);
    b.set(node, 8.0);

    final Map<Node, Object> values = new HashMap<>();
    // The output attribute keeps its values in the local map, so the result can be read without
    // adding a third attribute to the network. dispose has nothing to release.
    DummyAttribute<Node, Object> out = new DummyAttribute<Node, Object>() {
      public Object get(Node item) { return values.get(item); }
      public void set(Node item, Object value) { values.put(item, value); }
      public void dispose() { }
    };
    new GeometricMeanOperation<Node>().runOperation(Arrays.<Attribute<Node>>asList(a, b), out);

    // The 1e-9 tolerance allows for rounding in the root.
    assertEquals(4.0, out.getDouble(node), 1e-9);
  }
}
