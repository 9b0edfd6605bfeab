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

import org.calderio.graphml.P.V;
import org.calderio.graphml.h.p;
import org.junit.Test;

public class ComplexSelectionTest {

  @SuppressWarnings("unchecked")
  @Test
  public void selectsTheNodesWhoseValueIsGreater() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    V graph = network.getGraph2D();
    p small = graph.createNode();
    p large = graph.createNode();
    AttributeInterface<p> age = (AttributeInterface<p>) network.getNodeAttributeManager()
        .createAttribute("age", AttributeStructure.AttributeType.Integer);
    age.set(small, 10);
    age.set(large, 40);
    graph.setSelected(small, true);

    ComplexSelection<p> selection = new ComplexSelection<p>(AttributeStructure.AttributeScope.NODE);
    AttributeMatcherFilter<Integer, Integer, NumberMatcher<Integer>> older = new AttributeMatcherFilter<>(
        new NumberMatcher<Integer>(false, false, true), 18, AttributeStructure.AttributeType.Integer);
    selection.setFilters(Collections.<ComplexSelectionFilter<p>> singletonList(new AttributeComplexSelectionFilter<p>(
        older, new DefaultAttributeFactory<AttributeInterface<p>>("age", AttributeStructure.AttributeType.Integer,
            AttributeStructure.AttributeScope.NODE))));
    selection.setApplyMode(Selection.ApplyMode.REPLACE);
    selection.applyToNetwork(network);

    assertTrue(graph.isSelected(large));
    assertFalse(graph.isSelected(small));
  }
}
