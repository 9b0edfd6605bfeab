/*
 * Builds a node selection from one attribute filter and applies it in replace mode. A number
 * matcher compares each node's integer age with the bound 18, and only the nodes it accepts stay
 * selected. The ages are 10 and 40, so only the node with 40 should pass.
 */
package de.caldenia.selection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.selection.match.AttributeMatcherFilter;
import de.caldenia.selection.match.NumberMatcher;

import java.util.Collections;

import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class ComplexSelectionTest {

  @SuppressWarnings("unchecked")
  @Test
  public void selectsTheNodesWhoseValueIsGreater() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node small = graph.createNode();
    Node large = graph.createNode();
    AttributeInterface<Node> age = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("age", AttributeStructure.AttributeType.Integer);
    age.set(small, 10);
    age.set(large, 40);
    // The failing node is selected beforehand. Its selection being gone afterwards shows that
    // REPLACE drops the old selection instead of adding to it.
    graph.setSelected(small, true);

    ComplexSelection<Node> selection = new ComplexSelection<Node>(AttributeStructure.AttributeScope.NODE);
    AttributeMatcherFilter<Integer, Integer, NumberMatcher<Integer>> older = new AttributeMatcherFilter<>(
        new NumberMatcher<Integer>(false, false, true), 18, AttributeStructure.AttributeType.Integer);
    // The filter gets the age attribute from a factory given its name, type and scope, not from
    // the attribute object created above.
    selection.setFilters(Collections.<ComplexSelectionFilter<Node>> singletonList(new AttributeComplexSelectionFilter<Node>(
        older, new DefaultAttributeFactory<AttributeInterface<Node>>("age", AttributeStructure.AttributeType.Integer,
            AttributeStructure.AttributeScope.NODE))));
    selection.setApplyMode(Selection.ApplyMode.REPLACE);
    selection.applyToNetwork(network);

    assertTrue(graph.isSelected(large));
    assertFalse(graph.isSelected(small));
  }
}
