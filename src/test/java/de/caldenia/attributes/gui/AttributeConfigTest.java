/*
 * Applies a list of row operations to a network's node attributes and checks the outcome. One row
 * creates an attribute, one renames an existing attribute and changes its type, and one deletes an
 * attribute. The network starts with two text attributes, and one of them holds a value on the
 * single node. The operations are set on the config before applyToNetwork, which changes the node
 * attribute manager that the assertions then query by name.
 */
package de.caldenia.attributes.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.caldenia.attributes.AttributeInterface;
import de.caldenia.attributes.AttributeManager;
import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.DefaultNetwork;
import de.caldenia.base.Network;

import java.util.Arrays;

import org.calderio.graphml.h.Node;
import org.junit.Test;

/** What the configure card of the attribute manager applies: create, modify and delete rows. */
public class AttributeConfigTest {

  @Test
  public void rowsCreateModifyAndDeleteAttributes() {
    @SuppressWarnings("deprecation")
    Network net = new DefaultNetwork();
    AttributeManager<Node> nodes = net.getNodeAttributeManager();
    Node node = net.getGraph2D().createNode();
    // Text value "7", which has to survive the later change to Integer.
    nodes.createAttribute("old", AttributeType.Text).set(node, "7");
    nodes.createAttribute("gone", AttributeType.Text);

    AttributeConfig<AttributeInterface<Node>> config = new AttributeConfig<>(AttributeScope.NODE);
    // Rows in the order create, rename with a type change, and delete; only the last row has its
    // final flag set.
    config.setOperations(Arrays.asList(
        new AttributeConfigOperation(true, null, "new", AttributeType.Decimal, "made here", 1.5, null, false),
        new AttributeConfigOperation(false, "old", "renamed", AttributeType.Integer, null, null, null, false),
        new AttributeConfigOperation(false, "gone", null, null, null, null, null, true)));
    config.applyToNetwork(net);

    assertFalse(nodes.isAttribute("gone"));
    assertFalse(nodes.isAttribute("old"));
    assertEquals(AttributeType.Integer, nodes.getAttribute("renamed").getType());
    // The text "7" became the integer 7 under the new name.
    assertEquals(7, nodes.getAttribute("renamed").getInt(node));
    // The node has no value of its own, so it reads the default 1.5 given in the create row.
    assertEquals(1.5, nodes.getAttribute("new").getDouble(node), 0);
    assertEquals("made here", nodes.getAttribute("new").getDescription());
  }
}
