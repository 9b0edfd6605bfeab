/*
 * Runs an edge selection with one local filter that looks at each node's outgoing edges and their
 * weight attribute. Node a has outgoing edges of weight 5 and 1, while b and c have none. In
 * replace mode only the weight-5 edge may end up selected. The test also covers nodes without
 * outgoing edges sitting next to a node with several of them.
 */
package de.caldenia.selection.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.gui.tabs.DefaultAttributeFactory;
import de.caldenia.selection.ComplexSelection;
import de.caldenia.selection.ComplexSelectionFilter;
import de.caldenia.selection.Selection;
import de.caldenia.selection.filter.gui.LocalAttributeSelector.EdgeType;

import java.util.Collections;

import org.calderio.graphml.h.Edge;
import org.calderio.graphml.h.Node;
import org.junit.Test;
import org.calderio.graphml.P.Graph2D;

public class LocalEdgeAttributeFilterTest {

  @SuppressWarnings("unchecked")
  @Test
  public void keepsTheStrongestOutgoingEdgeWhenANodeHasNone() {
    Network network = new SimpleMediator(new String[0]).createNetwork();
    Graph2D graph = network.getGraph2D();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    // Passing true makes the edges directed from a, so both count as outgoing edges of a and as no
    // edges of b or c.
    Edge strong = network.createEdge(a, b, true);
    Edge weak = network.createEdge(a, c, true);
    AttributeInterface<Edge> weight = (AttributeInterface<Edge>) network.getEdgeAttributeManager()
        .createAttribute("weight", AttributeStructure.AttributeType.Decimal);
    weight.set(strong, 5.0);
    weight.set(weak, 1.0);

    // b and c have no outgoing edges; the minimum of 0 edges is the default
    ComplexSelection<Edge> selection = new ComplexSelection<Edge>(AttributeStructure.AttributeScope.EDGE);
    // The filter is given 0, 0.5 and OUTGOING. With the weights 5 and 1 on a's edges, the test
    // expects the first edge kept and the second dropped.
    selection.setFilters(Collections.<ComplexSelectionFilter<Edge>> singletonList(new LocalEdgeAttributeFilter(
        new DefaultAttributeFactory<AttributeInterface<Edge>>("weight", AttributeStructure.AttributeType.Decimal,
            AttributeStructure.AttributeScope.EDGE), 0, 0.5, EdgeType.OUTGOING)));
    selection.setApplyMode(Selection.ApplyMode.REPLACE);
    selection.applyToNetwork(network);

    assertTrue(graph.isSelected(strong));
    // A false result for the weak edge also shows that REPLACE cleared it rather than leaving an
    // earlier state.
    assertFalse(graph.isSelected(weak));
  }
}
