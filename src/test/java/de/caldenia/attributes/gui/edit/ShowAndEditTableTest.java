/*
 * Builds a network with one node and two node Text attributes, "name" writeable and "fixed" set
 * read-only, shows both in a ShowAndEditTable with editing allowed, and then checks cell
 * editability before and after a column move in the view.
 */
package de.caldenia.attributes.gui.edit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.caldenia.attributes.AttributeStructure.AttributeScope;
import de.caldenia.attributes.AttributeStructure.AttributeType;
import de.caldenia.base.Network;
import de.caldenia.base.SimpleMediator;
import de.caldenia.collections.NetworkCollection;

import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.calderio.graphml.h.Node;
import org.junit.Test;

public class ShowAndEditTableTest {

  /** After the user drags the "name" column before the read-only "fixed" one, the "fixed" cells stay read-only. */
  @Test
  public void movedColumnsKeepTheirOwnWriteability() throws Exception {
    SimpleMediator mediator = new SimpleMediator();
    Network net = mediator.createNetwork();
    net.getNodeAttributeManager().createAttribute("name", AttributeType.Text);
    net.getNodeAttributeManager().createAttribute("fixed", AttributeType.Text).setWriteable(false);
    net.getGraph2D().createNode();
    NetworkCollection set = new NetworkCollection("one");
    set.addNetwork(net);
    ShowAndEditTable<Node> item = new ShowAndEditTable<Node>(AttributeScope.NODE);
    item.setActiveNetworkSet(set);
    // The list order sets the starting view columns: "fixed" at index 0, "name" at index 1.
    item.setAttributes(Arrays.asList("fixed", "name"));
    item.setAllowEditing(true);
    JTable table = (JTable) ((JScrollPane) item.getComponent()).getViewport().getView();
    assertFalse(table.isCellEditable(0, 0));
    // moveColumn changes only the view order, so afterwards view column 0 shows "name" and view
    // column 1 shows "fixed"; the asserts check that editability travels with the attribute and
    // does not stay with the position.
    table.moveColumn(0, 1);
    assertTrue(table.isCellEditable(0, 0));
    assertFalse(table.isCellEditable(0, 1));
  }
}
