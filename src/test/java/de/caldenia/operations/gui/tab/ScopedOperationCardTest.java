/*
 * Drives the standardize operation through the node-scoped card tree in the same way the GUI does.
 * The card under "manipulate values" and then "standardize" is looked up by label, given the
 * network and run. Three nodes carry the integer counts 1, 2 and 3. The run must produce a node
 * attribute named "standardize", which the test reads back as doubles.
 */
package de.caldenia.operations.gui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeStructure;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.SingleNetworkSet;
import de.caldenia.gui.tabs.AbstractAlgorithmCard;
import de.caldenia.gui.tabs.AbstractChooseCard;
import de.caldenia.gui.tabs.option.HistoryOptionItem;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class ScopedOperationCardTest {

  @SuppressWarnings("unchecked")
  @Test
  public void standardizesAnIntegerAttributeIntoFractions() {
    SimpleMediator mediator = new SimpleMediator(new String[0]);
    Network network = mediator.createNetwork();
    AttributeInterface<Node> count = (AttributeInterface<Node>) network.getNodeAttributeManager()
        .createAttribute("count", AttributeStructure.AttributeType.Integer);
    for (int i = 1; i <= 3; i++) {
      count.set(network.getGraph2D().createNode(), i);
    }

    // The card is built for node scope with a history manager, which is constructed with the
    // argument 10.
    ScopedOperationCard<Node> operations = new ScopedOperationCard<Node>(mediator, AttributeStructure.AttributeScope.NODE,
        new HistoryOptionItem.HistoryManager(10));
    // Child cards are found by label, two levels deep. The casts assume that the first level is a
    // choose card and the second is an algorithm card.
    AbstractAlgorithmCard card = (AbstractAlgorithmCard) ((AbstractChooseCard) operations.getChildCards()
        .get("manipulate values")).getChildCards().get("standardize");
    // The parameter panel is built before the network set is given and before doRun is called, and
    // the test keeps that order.
    card.getParameterPanel();
    card.setActiveNetworkSet(new SingleNetworkSet(network));
    assertTrue(card.doRun());

    // values 1, 2, 3 become 0, 1/3, 2/3
    AttributeInterface<Node> result = (AttributeInterface<Node>) network.getNodeAttributeManager().getAttribute("standardize");
    // The node array is assumed to follow creation order, so index i holds the node whose count
    // was i + 1.
    Node[] nodes = network.getGraph2D().getNodeArray();
    assertEquals(0, result.getDouble(nodes[0]), 1e-9);
    assertEquals(1 / 3d, result.getDouble(nodes[1]), 1e-9);
    assertEquals(2 / 3d, result.getDouble(nodes[2]), 1e-9);
  }
}
